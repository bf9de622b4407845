/*
 * Models a rocket that explodes on impact and leaves a smoke trail. The constructor builds a decal
 * from a shared texture and calls createRocket() to make a dynamic circular body wrapped in a Bomb
 * with the launch speed and blast radius. It then registers the rocket with the current level.
 * Each act() emits smoke using the body's velocity and its movement since the previous frame.
 * isActive() stays true until the Bomb reports a contact that should trigger the explosion,
 * ignoring contact with the owner's own body. draw() turns the decal to face along the velocity.
 */
package com.galmeto.weapons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Bomb;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.galmeto.Level;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Effets;
import com.galmeto.elements.GameElement;

/**
 * Class used to represent an Rocket:
 * - Texture
 * - Body
 * <p>
 * A Rocket is instantiated when its class is instantiated.
 * This auto-instanciation is a consequence of the Bomb dependency upon Physical world before body creation.
 * This means that user should only instantiate a Rocket and the rest is done automatically.
 */
public class Rocket extends Weapon {

    // sprite chargé en statique
    private static TextureRegion textureRegion = null;

    /**
     * The current texture for this sprite.
     */
    private Decal bombSprite = null;

    // Objet possedant le pistolet
    private AlienEntity owner;

    /**
     * Fixture of the Rocket
     */
    private Fixture bombFixture;


    /**
     * Add a new Rocket to the current environnement
     *
     * @param x                     Initial X position.
     * @param y                     Initial Y position
     * @param force               Launch impulse.
     * @param angle               Launch angle, in radians.
     */
    public Rocket(AlienEntity owner, float x, float y, float force, float angle) {
        // Uses a default blast radius of 1.5 Box2D units.
        this(owner, x, y, force, angle, 1.5f);
    }

    public Rocket(AlienEntity owner, float x, float y, float force, float angle, float explotionRadius) {
        super("Rocket_" + owner.getName());

        // assign texture !
        if (textureRegion == null)
        {
            textureRegion = new TextureRegion(DataManager.getTexture("weapons/texture_Rocket.png"));
        }

        bombSprite = Decal.newDecal(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), textureRegion, true);
        bombSprite.setPosition(x, y, 0);
        // The rocket is shown at 0.7 by 0.7 world units, smaller than a grenade.
        bombSprite.setDimensions(0.7f, 0.7f);

        this.owner = owner;

        // create body
        createRocket(x, y, force, angle, explotionRadius);

        // Level
        Level.currentLevel.addNewObject(this);

        // Body position
        setX(x);
        setY(y);
    }


    /**
     * Stores the blast radius used by explodeImpl() and builds the body at Box2D scale with a
     * fixture of density 1. Its user data points to the rocket, so Telekinesie will not grab it.
     */
    private void createRocket(float x, float y, float force, float angle, float explotionRadius) {
        sizeOfExplosion = explotionRadius;

        // Create the body
        BodyDef bombe = new BodyDef();
        bombe.type = BodyDef.BodyType.DynamicBody;
        bombe.position.x = x;
        bombe.position.y = y;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.2f);

        Body corps = world.createBody(bombe);
        corps.setUserData(this);

        // création du fixture
        bombFixture = corps.createFixture(shape, 1f);

        // The shape can be released because the fixture holds its own copy.
        shape.dispose();

        // Construction de la bombe
        bombBody = new Bomb(corps, force, angle, explotionRadius);
    }

    public Fixture getFixture() {
        return bombFixture;
    }

    /**
     * Smoke position from the previous frame, used to compute how far the rocket moved.
     */
    private Vector2 fumeePrecedente = new Vector2();

    /**
     * True until the first act() so the first smoke puff gets no displacement.
     */
    private boolean premierPas = true;

    @Override
    public void act(float delta) {
        super.act(delta);

        if (bombBody == null)
            return;

        Vector2 pos = bombBody.getBody().getPosition();

        float fx = pos.x;
        float fy = pos.y;
        Vector2 vel = bombBody.getBody().getLinearVelocity();
        // Passes the movement since the last frame. For example, going from (2, 3) to (2.5, 3.1)
        // passes (0.5, 0.1); the first frame passes (0, 0).
        Effets.roquette(fx, fy, vel.x, vel.y, premierPas ? 0 : fx - fumeePrecedente.x, premierPas ? 0 : fy - fumeePrecedente.y);

        fumeePrecedente.x = fx;
        fumeePrecedente.y = fy;
        premierPas = false;
    }


    @Override
    public boolean isActive() {
        // A contact with the owner's player body keeps the rocket active, so it does not explode
        // against the alien that fired it.
        return !this.bombBody.shouldExplode() ||
                bombBody.getContactBody() == owner.playerLogic.playerBody; // a contact with the owner does not trigger the explosion
    }


    @Override
    public boolean explodeImpl() {
        if (bombBody == null)
            return false;

        // Blasts at the body position with the blast radius, then detruire() removes the body.
        DeformableBody.explosion(world, bombBody.getBody().getPosition(), sizeOfExplosion);

        detruire();

        return true;
    }


    public Object getOwner() {
        return owner;
    }

    ///////////////// Affichage //////////////

    @Override
    public void draw(DecalBatch batch) {
        Vector2 pos = getPosition(true);

        setX(pos.x);
        setY(pos.y);

        // Vector2.angle() gives degrees counter-clockwise from the x axis, so the 90 degree offset
        // makes straight-up flight, with velocity (0, 1), a rotation of 0.
        setRotation(bombBody.getBody().getLinearVelocity().nor().angleDeg() - 90.0f);

        // Only the change since the previous draw is applied, because rotateZ adds to the decal's
        // current angle.
        rotateDx = getRotation() - previousRotation;
        previousRotation = getRotation();

        if (rotateDx != 0)
            bombSprite.rotateZ(rotateDx);
        bombSprite.setPosition(getX(), getY(), 0);

        batch.add(bombSprite);
    }

}
