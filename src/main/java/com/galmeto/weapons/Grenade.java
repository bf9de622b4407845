/*
 * Models a thrown grenade that explodes when a fuse timer runs out. The constructor loads the
 * shared texture if needed and builds a decal. It creates a dynamic circular physics body wrapped
 * in a Bomb that carries the launch velocity and blast size, then registers the grenade with the
 * current level. Each act() adds elapsed time to the age and drives the fuse effect at the body's
 * position. isActive() turns false once the age reaches the fuse time. explodeImpl() then blasts
 * the world and destroys the body, and draw() keeps the decal aligned with the body's position and
 * angle.
 */
package com.galmeto.weapons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Bomb;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.galmeto.Level;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Effets;
import com.galmeto.elements.GameElement;

/**
 * Class used to represent an Grenade:
 * - Texture
 * - Body
 * <p>
 * A grenade is instantiated when its class is instantiated.
 * This auto-instanciation is a consequence of the Bomb dependency upon Physical world before body creation.
 * This means that user should only instantiate a grenade and the rest is done automatically.
 *
 */
public class Grenade extends Weapon {

    /**
     * Loaded on the first grenade built and then reused by every later one.
     */
    private static TextureRegion textureRegion = null; // static texture for all grenades

    /**
     * The current texture for this sprite.
     */
    private Decal bombDecal = null;

    private AlienEntity owner;

    /**
     * Fixture of the grenade
     */
    private Fixture bombFixture;
    /**
     * Time since creation (real time)
     */
    private float age = 0;


    /**
     * How much time before explosion, in seconds ?
     */
    private float timeExplode;

    /**
     *
     * @param owner
     * @param x
     * @param y
     * @param force
     * @param angle
     */
    public Grenade(AlienEntity owner, float x, float y, float force, float angle) {
        // Uses a blast size of 1.5 Box2D units and a five second fuse.
        this(owner, x, y, force, angle, 1.5f, 5.0f);
    }

    public Grenade(AlienEntity owner, float x, float y, float force, float angle, float timeExplode) {
        this(owner, x, y, force, angle, 1.5f, timeExplode);
    }

    /**
     * Instainciate a new bomb, or a Grenade.
     *
     * @param owner         The owner of this grenade.
     * @param x             Initial X position.
     * @param y             Initial Y position
     * @param force         Launch impulse.
     * @param angle         Launch angle, in radians.
     * @param sizeExplotion Size of the future explosion, in box2D unit.
     * @param timeExplode   Time before explosion
     */
    public Grenade(AlienEntity owner, float x, float y, float force, float angle, float sizeExplotion, float timeExplode) {
        // The owner must be non-null because its name is read to build this element's name.
        super("Grenade_" + owner.getName());
        this.timeExplode = timeExplode;

        // assign texture !
        if (textureRegion == null)
        {
            textureRegion = new TextureRegion(DataManager.getTexture("weapons/texture_Bomb.png"));
        }
        // The decal starts at the region's pixel size; the next lines move it to the spawn point
        // and shrink it to 1 by 1 world unit.
        bombDecal = Decal.newDecal(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), textureRegion, true);
        bombDecal.setPosition(x, y, 0);
        bombDecal.setDimensions(1, 1);

        this.owner = owner;

        // create body
        sizeOfExplosion = sizeExplotion;

        // Create the body
        BodyDef bombe = new BodyDef();
        bombe.type = BodyDef.BodyType.DynamicBody;
        bombe.position.x = x;
        bombe.position.y = y;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.2f);

        // User data points back to this grenade. Telekinesie.attrapable accepts only bodies with
        // no user data or with debris, so a grenade cannot be grabbed.
        Body corps = world.createBody(bombe);
        corps.setUserData(this);

        // création du fixture
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 2.0f;
        fixtureDef.friction = 10.0f;
        fixtureDef.shape = shape;
        bombFixture = corps.createFixture(fixtureDef);

        // Box2D copies the shape into the fixture, so the shape can be released once the fixture
        // exists.
        shape.dispose();

        // Construction de la bombe
        bombBody = new Bomb(corps, force, angle, sizeExplotion);

        // ajout au level
        Level.currentLevel.addNewObject(this);
        // Stores the unscaled spawn point as the element position until draw() refreshes it from
        // the body.
        setX(x);
        setY(y);

    }

    public Fixture getFixture() {
        return bombFixture;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // Age is the sum of the frame deltas passed to act().
        age += delta;

        // Skipped once detruire() has cleared the body after the explosion.
        if (bombBody != null) {
            // Keep syncrhonized body and display
            Vector2 pos = bombBody.getBody().getPosition();

            // angle converted from radians to degrees
            Effets.meche(pos.x, pos.y, bombBody.getBody().getAngle() * MathUtils.radDeg, tempsRestant());
        }
    }

    /**
     * Objet has not yet exploded when age is in the range [0 - limitTimer].
     *
     * @return True if object is still active.
     */
    @Override
    public boolean isActive() {
        // With a five second fuse, an age of 4.9 still returns true and an age of 5.0 returns
        // false.
        return age < timeExplode;
    }

    @Override
    public boolean explodeImpl() {
        // Returns false after the body is gone, so Weapon.explode() applies no blast for this
        // grenade.
        if (bombBody == null)
            return false;

        // Cuts the terrain around the body position with the blast size.
        DeformableBody.explosion(world, bombBody.getBody().getPosition(), sizeOfExplosion);

        // destroy the body/
        detruire();
        return true;
    }

    /**
     * Permet de verifier s'il y a encore du temps avant que la grenade n'explose.
     *
     * @return Temps restant, en secondes.
     */
    public float tempsRestant() {
        // With a five second fuse, an age of 3.2 gives 1.8 seconds; an age of 6 is clamped to 0.
        return Math.max(0, timeExplode - age);
    }

    /**
     * Who shot this weapon ?
     *
     * @return Object attribuable a une equipe.
     */
    public Object getOwner() {
        return owner;
    }

    ///////////////// Affichage //////////////

    @Override
    public void draw(DecalBatch batch) {
        // The position is read at display scale and copied into x and y so the element position
        // follows the body.
        Vector2 pos = getPosition(true);

        setX(pos.x);
        setY(pos.y);

        setRotation(bombBody.getBody().getAngle() * MathUtils.radDeg);
        // The decal is rotated by the change since the last draw, because rotateZ adds to its
        // current angle. For example, going from 30 to 45 degrees rotates it by 15.
        rotateDx = getRotation() - previousRotation;
        previousRotation = getRotation();

        if (rotateDx != 0) {
            bombDecal.rotateZ(rotateDx);
        }
        bombDecal.setPosition(getX(), getY(), 0);

        batch.add(bombDecal);
    }
}
