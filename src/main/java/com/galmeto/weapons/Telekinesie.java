/*
 * Lets a player grab a dynamic body in the world, drag it with a mouse joint and throw it so it
 * hurts the aliens it strikes. saisir() searches a small box around a point for a grabbable body.
 * The constructor joins that body to the ground body with a mouse joint and registers the element
 * with the current level. viser() moves the joint target, and relacher() removes the joint and
 * starts the flight phase. Each act() follows the body's centre, counts hold or flight time,
 * releases the body automatically after DUREE_PRISE, and checks for hits on aliens. The static
 * field trouve is shared by every search as a result slot.
 */
package com.galmeto.weapons;

import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.galmeto.Level;
import com.galmeto.Team;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.Effets;
import com.galmeto.elements.GameElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cette classe permet de manipuler les objets du monde à volonté et, si nécéssaire, de les lancer gentiment.
 *
 */
public class Telekinesie extends Weapon {
    /**
     * Duree maximum d'utilisation continue.
     */
    public static final float DUREE_PRISE = 5;

    /**
     * Temps maximum du vol.
     */
    public static final float DUREE_VOL = 4;

    /**
     * Vitesse au-dessus de laquelle l'objet est DANGEROSO !!!
     */
    public static final float VITESSE_DANGEREUSE = 3;

    /**
     * Dégats maximum lors d'un coup avec un corps
     */
    public static final int DEGATS_MAX_CHOC = 30;

    /**
     * Possesseur
     */
    protected final AlienEntity owner;

    /**
     * Corps grabbé
     */
    protected Body corps;

    /**
     * Outil permettant d'attrapper l'objet
     */
    protected MouseJoint lien;

    /**
     * Temps depuis lequel l'objet a été attrapé
     */
    protected float tempsPrise = 0;

    /**
     * Temps depuis lequel l'objet a été lâché
     */
    protected float tempsVol = 0;

    /**
     * indique si l'objet a été lâché
     */
    protected boolean lache = false;

    /**
     * La liste de ceux que l'objet a déjà touché.
     */
    protected final ArrayList<AlienEntity> touches = new ArrayList<AlienEntity>();

    /**
     * Cible du lien.
     */
    protected final Vector2 cible = new Vector2();

    /**
     * Ceci sert pendant la recherche de l'objet sous le point.
     * Si un objet est trouvé, c'est rangé ici.
     */
    protected static Body trouve;


    /**
     * Saisi le premier objet manipulable sous le point indiqué et l'accroche.
     *
     * @param point Point au-dessous duquel doit se trouver l'objet
     * @return Le nouvel objet attrapé, ou null si aucun objet n'a été trouvé.
     */
    public static Telekinesie saisir(AlienEntity user, Vector2 point) {
        // Searches a box reaching 0.3 Box2D units on each side of the point.
        Body objet = objetSous(point, 0.3f);

        if (objet == null) {
            return null;
        } else {
            return new Telekinesie(user, objet, point);
        }
    }

    /**
     * Cet objet permet de trouver un objet sous le point recherché.
     * L'objet trouvé est rangé dans la variable temporaire "trouve".
     */
    protected static final QueryCallback rechercheObjet = new QueryCallback() {
        @Override
        public boolean reportFixture(final Fixture fixture) { final Body trouve = fixture.getBody();
            // Returning false stops the query at the first grabbable body; returning true asks
            // Box2D to keep reporting.
            if (attrapable(trouve)) {
                Telekinesie.trouve = trouve;
                return false;
            } else {
                return true;
            }
        }
    };


    /**
     * Est-ce que l'objet que je vois est attrapable ?
     * Oui si c'est un objet dynamique. (objet statique : le sol)
     *
     * @param corps Corps que l'on appelle !
     * @return Vrai s'il peut être attrapé !
     */
    public static boolean attrapable(final Body corps) {
        // Null, non-dynamic and inactive bodies are rejected, so the static ground can never be
        // grabbed.
        if (corps == null ||
                corps.getType() != BodyDef.BodyType.DynamicBody ||
                !corps.isActive()) {
            return false;
        } else {
            final Object o = corps.getUserData();
            // Grenades and rockets set their user data to themselves, so only anonymous bodies and
            // debris pass.
            return o == null || o instanceof Debrit;
        }
    }


    /**
     * Recherche l'objet theoriquement accessible sous le point indiqué.
     *
     * @param point   Point où est contact.
     * @param rayonDr Rayon de verification (en Box2d)
     * @return L'objet trouvé, ou null sinon.
     */
    public static Body objetSous(final Vector2 point, final float rayonDr) {
        // Reset first so the method returns null when the query finds nothing.
        trouve = null;
        // Box2D reports fixtures whose bounding boxes overlap this box. For example, point (2, 1)
        // with radius 0.3 searches from (1.7, 0.7) to (2.3, 1.3).
        world.QueryAABB(rechercheObjet, point.x - rayonDr, point.y - rayonDr, point.x + rayonDr, point.y + rayonDr);
        return trouve;
    }

    /**
     * Nombre d'objets "attrapables" disponibles dans le monde.
     *
     * @return Nombre d'objets possibles à manier.
     */
    public static int nbObjetsAttrapables() {
        int compteur = 0;
        // Goes through every body in the world and applies the same test used when grabbing.
        final Array<Body> corpsDuMonde = new Array<Body>(); world.getBodies(corpsDuMonde); final Iterator<Body> it = corpsDuMonde.iterator();
        while (it.hasNext()) {
            if (attrapable(it.next())) {
                compteur++;
            }
        }
        return compteur;
    }


    /**
     * Cree une nouvelle telekinesie qui accroche l'objet saisi.
     *
     * @param saisissable Objet saisit.
     */
    protected Telekinesie(final AlienEntity user, final Body saisissable, final Vector2 point) {
        super("Telekinesie_Object");
        // enregistrement de l'objet
        owner = user;
        corps = saisissable;

        // creation du lien BloodyMouse !
        final MouseJointDef liendef = new MouseJointDef();
        // The joint pulls the body toward the target relative to the inherited ground body, and
        // collideConnected keeps the grabbed body colliding with the ground.
        liendef.bodyA = groundBody;
        liendef.bodyB = saisissable;
        liendef.collideConnected = true;
        liendef.target.set(point);
        // The force limit grows with mass, so a body of mass 2 gets 2000 and heavy and light
        // bodies follow the target at similar speeds.
        liendef.maxForce = 1000 * saisissable.getMass();
        lien = (MouseJoint) world.createJoint(liendef);

        // A sleeping body would not respond to the joint, so it is woken at once.
        saisissable.setAwake(true);

        // Position
        cible.set(point);
        majPosition();
        // Ajout au level.
        Level.currentLevel.addNewObject(this);
    }


    /**
     * Mise à jour de la mouse-joint pour viser la cible.
     *
     * @param target Position vers laquelle l'objet est tiré.
     */
    public void viser(final Vector2 target) {
        // Has no effect once the joint has been released.
        if (lien != null) {
            cible.set(target);
            lien.setTarget(cible);
        }
    }

    /**
     * Lâche l'objet.
     */
    public void relacher() {
        // A second call only sets lache again, since the joint is already gone.
        if (lien != null) {
            world.destroyJoint(lien);
            lien = null;
        }
        lache = true;
    }

    /**
     * Permet de verifier que l'objet est toujours disponible.
     *
     * @return Forcément vrai tant que l'on garde l'objet pressé
     */
    public boolean estTenu() {
        return lien != null;
    }

    /**
     * Permet de verifier s'il y a encore du temps avant que la prise sur l'objet est lachée.
     *
     * @return Temps restant, en secondes.
     */
    public float tempsRestant() {
        return Math.max(0, DUREE_PRISE - tempsPrise);
    }


    /**
     * Placement sur le centre du corps saisi.
     */
    protected void majPosition() {
        // Uses the unscaled centre of mass.
        final Vector2 centre = corps.getWorldCenter();
        setX(centre.x);
        setY(centre.y);
    }

    @Override
    public void act(final float elapseTime) {
        super.act(elapseTime);

        // corps is cleared by explodeImpl() and detruire(), after which act() does nothing.
        if (corps == null) {
            return;
        }

        // Recalage de la position.
        majPosition();


        // permanence de l'effet.
        Effets.telekinesie(getX(), getY(), !lache);


        // Prolongation si c'est un débris.
        if (corps.getUserData() instanceof Debrit) {
            ((Debrit) corps.getUserData()).prolonger();
        }


        // TImer !
        if (!lache) {
            // The hold timer runs only while held; reaching DUREE_PRISE, five seconds, releases
            // the body and from then on the flight timer runs.
            tempsPrise += elapseTime;
            if (tempsPrise >= DUREE_PRISE) {
                relacher();
            }
        } else {
            tempsVol += elapseTime;
        }


        // Recherche des chocs éventuels.
        chocs();
    }

    /**
     * Recherche des eventuels enemis heurtes !
     */
    protected void chocs() {
        // Vitesse de déplacement.
        final float vitesse = corps.getLinearVelocity().len();
        // Below a speed of 3 the body does no damage and no alien is tested.
        if (vitesse < VITESSE_DANGEREUSE) {
            return;
        }

        for (Team equipe : Level.currentLevel.getTeams()) {
            for (AlienEntity alien : equipe.listOfPlayers) {
                // Each alien is hurt at most once for the whole life of this grab, because hit
                // aliens stay in touches.
                if (alien.isAlive && !touches.contains(alien)) {
                    // Recherche.
                    trouve = null;
                    final Body b = corps;
                    // Checks whether the grabbed body overlaps a box reaching 0.35 units on each
                    // side of the alien's position.
                    world.QueryAABB(new QueryCallback() {
                        @Override
                        public boolean reportFixture(final Fixture fixture) { final Body trv = fixture.getBody();
                            if (trv == b) {
                                trouve = trv;
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }, alien.position.x - 0.35f, alien.position.y - 0.35f, alien.position.x + 0.35f, alien.position.y + 0.35f);

                    // Aie !
                    if (trouve != null) {
                        touches.add(alien);
                        // Damage is speed times four, rounded and capped: a speed of 5 gives 20,
                        // and a speed of 10 gives 40, which is capped at 30.
                        final int degats = Math.min(DEGATS_MAX_CHOC, Math.round(vitesse * 4));
                        Level.currentLevel.blesser(alien, degats);
                    }
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        // Le corps est déjà détruit ou il n'a jamais été initialisé !
        if (corps == null) {
            return false;
        }

        // Je le tiens encore en mes mains.
        if (!lache) {
            // While held, the element stays active no matter how much time has passed, because the
            // hold limit releases it anyway.
            return true;
        }

        // au-delà du temps de vol !
        if (tempsVol >= DUREE_VOL) {
            return false;
        }

        // vol en milieu de la période de vol et encore mvt.
        return tempsVol < 0.3f || corps.getLinearVelocity().len() > 0.3f;
    }


    @Override
    public boolean explodeImpl() {
        // lâchage forcé du bébé si pas fait.
        relacher();
        // Returns false, so Weapon.explode() applies no blast and no debris but still notifies the
        // listener.
        corps = null;
        return false;
    }


    @Override
    public void detruire() {
        // Only the joint is removed and the reference dropped; the grabbed body itself stays in
        // the world.
        relacher();
        corps = null;
    }

    @Override
    public Vector2 getPosition(final boolean scale) {
        // Returns a fresh vector of the tracked centre and ignores the scale flag, since there is
        // no Bomb body to read.
        return new Vector2(getX(), getY());
    }

    public Object getOwner() {
        return owner;
    }

    /**
     * Nothing is drawn; the visible effect comes from Effets.telekinesie in act().
     */
    @Override
    public void draw(final DecalBatch batch) {

    }

}
