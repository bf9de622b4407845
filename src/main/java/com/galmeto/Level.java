/*
 * Loads a level from an XML description, builds the Box2D ground and the decal scenery, then
 * steps, cleans up and draws the game world each frame. The constructor only records the file and
 * resets the static turn state. createPhysicsWorld runs loadLevel, which reads width, terrain,
 * water, decor, camera and shapes; loadShape then creates the ground and fills the per-column
 * height table through noterHauteurs. setTeams, hauteurTerrain and setTeams' spawn placement all
 * read that table, and the static realWidth set here scales every conversion. setTeams must run
 * before updateWorld or renderWorld, which iterate currentTeams without a null check.
 */
package com.galmeto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.DeformableBody;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.ObjectLoader.JsonLoader;
import com.galmeto.elements.AlienEntity;
import com.galmeto.elements.Debrit;
import com.galmeto.elements.DestructibleStaticObject;
import com.galmeto.elements.Effets;
import com.galmeto.elements.GameElement;
import com.galmeto.elements.SimpleDecal;
import com.galmeto.elements.TemporaryElement;
import com.galmeto.weapons.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Level
{
	
	/** 
	 * largeur du monde Box2D;<br>
	 * les coordonnees du fichier xml sont en pourcentage de cette largeur
	 */
	public static float realWidth = 10;

	/** le niveau en cours */
	public static Level currentLevel;

	/**
	 * Shared random source for shuffling and placing players; replaced below by a seeded generator
	 * so spawn placement can be reproduced.
	 */
	public static Random hasard = new Random();
	static {
		// Long.getLong reads a system property and yields null when it is absent or not a valid
		// long, which keeps the unseeded generator.
		Long graine = Long.getLong("angryworms.graine");
		if (graine != null)
			hasard = new Random(graine.longValue());
	}

	
	/**
	 * Damage at the exact centre of an explosion; appliquerExplosion scales it linearly down to
	 * zero at twice the blast radius.
	 */
	public static final int DEGATS_MAX = 50;
	
	
	/** ceci est le player en cours;<br> 
	 * non défini si null*/
	static public AlienEntity activPlayer = null;
	/** l'equipe dans laquelle le player joue en ce tour 
	 * non défini si null*/
	static public Team activeTeam = null; 


	/**
	 * Created at the end of createPhysicsWorld, so renderWorld may only be called after it.
	 */
	protected DecalBatch decalBatch;
	/**
	 * Drawn first, behind everything, and animated in updateWorld; premierPlan is drawn last and
	 * is not advanced by updateWorld.
	 */
	protected ArrayList<SimpleDecal> scenery = new ArrayList();
	protected ArrayList<SimpleDecal> premierPlan = new ArrayList();
	
	/** c'est le titre lu dans le fichier xml */
	public String titre = "";
	/** indique la surface du niveau de l'eau;<br>
	 * c est 0 en absence d eau */
	public float niveauEau = 0;
	/**
	 * Set from the <decor> element; while it stays null, createPhysicsWorld falls back to
	 * decorVallee.
	 */
	protected String sceneDecor = null;
	protected String planCarte = null;
	protected float profondeurDecor = 1;

	/** memorise la hauteur du terrain en un point x. */
	protected float[] hauteurs;
	
	/** l'image de texture configuree pour le terrain */
	protected String fichierTerrain;
	/** pour nettoyer le world Box2D */
	public ArrayList<TemporaryElement> temporaryObjects = new ArrayList();
	/**
	 * Null until setTeams is called.
	 */
	protected ArrayList<Team> currentTeams = null;
	
	/** le niveau a été cree par ce fichier xml */
	private String xmlDefinition;
	
	/** represente un texte flottant indiquant les degats au dessus d'une bestiole */
	public static class DegatAffiche
	{
		public final AlienEntity alien;
		public final int valeur;
		/**
		 * Seconds since creation; updateWorld discards the entry once it passes 2.
		 */
		public float age = 0;
		DegatAffiche(AlienEntity alien, int valeur)
		{
			this.alien=alien;
			this.valeur=valeur;
		}
	}
	/** pour une duree limitee, les degats viennent s'afficher au dessus de la bete */
	public final ArrayList<DegatAffiche> degatsAffiches = new ArrayList();
	

	/** cree le niveau decrit par le fichier xml
	 */
	public Level(String xmlSetupFile)
	{
		// Nothing is parsed here; the XML is read later by createPhysicsWorld.
		currentLevel = this;
		xmlDefinition = xmlSetupFile;
		activPlayer = null;
		activeTeam = null;		
	}
	
	public void createPhysicsWorld()
	{
		// The world, with gravity of -10 on y, is created once and reused by later levels.
		if (GameElement.world == null)
			GameElement.initGame(new World(new Vector2(0, -10), true));
	
		loadLevel();
		if (sceneDecor != null)
			scenery.addAll(JsonLoader.chargerScene(sceneDecor, planCarte, realWidth, profondeurDecor));
		else decorVallee();
		Effets.nouveauNiveau(this, fichierTerrain);
		decalBatch = new DecalBatch(new CameraGroupStrategy(NiakCamera.gameCamera));
	}
	
	/**
	 * Builds the default layered background from z -50 to -8 plus 70 fireflies; each looping
	 * action is advanced by a random 0 to 25 seconds so the layers do not move in step.
	 */
	protected void decorVallee()
	{
		///pour la vallée
			SimpleDecal background = new SimpleDecal("levels/valleys/Background.jpg", 
					new Vector3(26, 37, -50), new Vector2(120, 120));
			scenery.add(background);
	
			SimpleDecal plan2 = new SimpleDecal("levels/valleys/2eme_Plan.png", 
					new Vector3(26, 35, -40), new Vector2(107, 107));
			plan2.addAction(parallel(forever(
					sequence(scaleTo(1.05f, 1.01f, 10), scaleTo(1, 1, 5) )),
					forever(sequence(rotateTo(1.5f, 20), rotateTo(-2, 15) ))));
			plan2.act((float)Math.random() * 25);
			scenery.add(plan2);
	
			SimpleDecal plan3 = new SimpleDecal("levels/valleys/1erPlan_Loin.png", 
					new Vector3(26, 30, -30), new Vector2(94, 94));
			plan3.addAction(parallel(forever(
					sequence(scaleTo(1.05f, 1.01f, 10), scaleTo(1, 1, 5) )),
					forever(sequence(rotateTo(1, 18), rotateTo(-1, 18) ))));
			plan3.act((float)Math.random() * 25);
			scenery.add(plan3);
	
			SimpleDecal plan4 = new SimpleDecal("levels/valleys/1erPlan_Proche.png", 
					new Vector3(26, 30, -20), new Vector2(80, 80));
			plan4.addAction(forever(sequence(rotateTo(1, 15), rotateTo(-1, 10) )));
			plan4.act((float)Math.random() *25);
			scenery.add(plan4);
	
			SimpleDecal nuage1 = new SimpleDecal("levels/valleys/nuage.png", 
					new Vector3(-10, 22, -8), new Vector2(15, 15));
			nuage1.addAction(parallel(forever(
					sequence(scaleTo(1.30f, 1.1f, 10), scaleTo(1, 1, 5) )),
					forever(sequence(moveTo(70, 22, 50), moveTo(-10, 22, 0) ))));
			nuage1.act((float)Math.random()*25);
			scenery.add(nuage1);
	
			SimpleDecal nuage2 = new SimpleDecal("levels/valleys/nuage2.png", 
					new Vector3(-20, 33, -11), new Vector2(12, 12));
			nuage2.addAction(parallel(forever(
					sequence(scaleTo(1.10f, 1.3f, 10), scaleTo(1, 1, 5) )),
					forever(sequence(moveTo(90, 22, 90), moveTo(-20, 22, 0) ))));
			nuage2.act((float)Math.random()*25);
			scenery.add(nuage2);
	
			// Each firefly starts at x in [0, 50) and z in (-16, 0], rises from y 0 to 50 over 15
			// to 20 seconds and snaps back, while its alpha alternates between a random value and
			// 1.
			for (int i = 0; i < 70; i++)
			{
				float x = (float)Math.random() * 50;
				float z = (float)- Math.random() * 16;
				SimpleDecal lum = new SimpleDecal("levels/valleys/luciole.png", 
						new Vector3(x, 0, z), new Vector2(0.3f, 0.3f));
				lum.addAction(parallel(forever(
						sequence(alpha((float)Math.random(), 0.5f + (float)Math.random() * 0.5f),
								alpha(1,0.8f + (float)Math.random() * 0.5f))),
					forever(sequence(moveTo(x, 50, 15 + (float)Math.random()*5), moveTo(x, 0, 0) ))));
				lum.act((float)Math.random() * 25);
				scenery.add(lum);
			}
			///fin de la configuration pour la vallée
	}
	
	protected void loadShape(Array<Element> shapes, Texture tex) 
	{
		Array<Element> parts = null;
		for (int s = 0; s < shapes.size; s++) {
			// Each <shape> becomes one DestructibleStaticObject built from its <vertex> children.
			try { parts = shapes.get(s).getChildrenByName("vertex"); }
			catch(Exception e) { new GdxRuntimeException("not <vertex> element in file"); return; }
			if (parts.size != 0) {
				Vector2[] vertices = new Vector2[parts.size];
				for (int v = 0; v < parts.size; v++) {
					try 
					{
						Element vertex = parts.get(v);
						// When a coordinate cannot be read, a warning is printed and that slot
						// stays null; noterHauteurs skips such null entries.
						vertices[v] = new Vector2(vertex.getFloat("x"), vertex.getFloat("y"));
					}
					catch(GdxRuntimeException e) {
						System.out.println("warning: " + e.getMessage());
					}
				}
				temporaryObjects.add(new DestructibleStaticObject(
						vertices, tex, new Vector2(0,0), 0));
				// Records the ground height of this polygon's columns for spawn placement and
				// hauteurTerrain.
				noterHauteurs(vertices, (float) tex.getHeight() / tex.getWidth());
			}
		} //for each Array<Element>
		// Only the first shape is checked for <hole> children, and holes are reported but never
		// built.
		if (shapes.size > 0)
		{
			if (shapes.get(0).getChildByName("hole") != null)
				System.out.println("map.xml : les trous (<hole>) ne sont pas geres par le terrain deformable, ignores");
		}
	}
	protected void noterHauteurs(Vector2[] vertices, float ratioTexture)
	{
		for (int i = 0; i < vertices.length; i++)
		{
			if (vertices[i] == null)
				continue;
			// Vertex coordinates are percentages of realWidth: x 50 with realWidth 10 gives 5
			// world units.
			float vx = vertices[i].x * realWidth / 100;
			float vy = vertices[i].y * realWidth / 100;
			/* ratio vers l'abscisse */
			vx *= ratioTexture;
			
			// Truncation puts 4.9 in column 4 and -0.5 in column 0; columns outside the table are
			// dropped.
			int xcol = (int) vx; //tronque plus pratique que round()
			if (xcol >= 0 && xcol < hauteurs.length)
			{
				// Keeps the highest vertex per column, NaN meaning none yet: with realWidth 10, y
				// 20 then y 30 in one column leave 3.
				if (Float.isNaN(hauteurs[xcol]) || vy > hauteurs[xcol])
					hauteurs[xcol] = vy;
			}			
		}
	}
	
	protected void loadLevel() 
	{
		XmlReader parser = new XmlReader();
		Element xmllevel = null;
		try {
			FileHandle file = Gdx.files.internal(xmlDefinition);
			xmllevel = parser.parse(file);
		} catch (Exception e) {
			// Any parse or file error becomes a GdxRuntimeException carrying the original cause.
			throw new GdxRuntimeException("Couldn't load " + xmlDefinition, e);
		}
		
		Element elem = xmllevel.getChildByName("titre");
		if (elem == null) titre = "";
		else titre = elem.getAttribute("texte", "");
		
		elem = xmllevel.getChildByName("largeur");
		// A missing <largeur> gives 50, replacing the field's initial value of 10.
		if (elem == null) realWidth = 50;
		else realWidth = elem.getFloatAttribute("valeur", 50);
		
		// One cell per world unit plus one: width 50 gives 51 columns, width 10.5 gives 12.
		hauteurs = new float[(int) Math.ceil(realWidth) + 1];
		// NaN marks columns where no ground vertex was recorded.
		Arrays.fill(hauteurs, Float.NaN);

		String imageFond;
		float echelle;
		boolean repete;
		
		elem = xmllevel.getChildByName("terrain");
		// Without <terrain> the defaults are the valley map, scale 8 and repeat; with the element
		// but no attributes, scale is 1 and wrapping clamps.
		if (elem == null) imageFond = "levels/valleys/map.png";
		else imageFond = elem.getAttribute("texture");
		
		if (elem == null) echelle = 8;
		else echelle = elem.getFloatAttribute("echelle", 1);
		
		if (elem == null) repete = true;
		else repete = elem.getBooleanAttribute("repete", false);
		
		fichierTerrain = imageFond;
		// The scale is applied statically to all deformable bodies, not just this level's.
		DeformableBody.changeTextureScale(echelle, echelle);
		
		
		elem = xmllevel.getChildByName("eau");
		if (elem == null) niveauEau = 0;
		else 
		{
			// Surface and height are percentages of the width: surface 10 with width 50 places the
			// water at y 5.
			float surface = elem.getFloatAttribute("surface");
			niveauEau = surface * realWidth / 100;
			float haut = elem.getFloatAttribute("haut") * realWidth / 100;
			String imageEau = elem.getAttribute("image");
			// The water decal spans the full width, centred at half its height, in the foreground
			// list.
			premierPlan.add(new SimpleDecal(imageEau, new Vector3(realWidth / 2, haut / 2, 0.3f), 
					new Vector2(realWidth, haut)));
		}
		
		elem = xmllevel.getChildByName("decor");
		if (elem != null)
		{
			sceneDecor = elem.getAttribute("scene");
			planCarte = elem.getAttribute("plan", "Plane_Map_Jeu");
			profondeurDecor = elem.getFloatAttribute("profondeur", 1);
		}

		
		// Any failure in this block, including a missing element or attribute, surfaces as the
		// single camera exception without its cause.
		try {
			Element xmlcam = xmllevel.getChildByName("cam");
			if (xmlcam == null)
				new GdxRuntimeException("<cam> element problematic");
			
			Element xmlCamIntraParam, xmlCamExternParam;
			xmlCamIntraParam = xmlcam.getChildByName("intraParam");
			xmlCamExternParam = xmlcam.getChildByName("externParam");
			if (xmlCamIntraParam == null) throw new GdxRuntimeException("<intraParam> element problematic");
			if (xmlCamExternParam == null) throw new GdxRuntimeException("<externParam> element problematic");
			
			// The camera always looks down -z with +y up; only position and field of view come
			// from the XML, and bestZValue keeps the configured z.
			NiakCamera.gameCamera.direction.set(0, 0, -1);
			NiakCamera.gameCamera.up.set(0, 1, 0);
			//construction complete de la camera
			NiakCamera.bestZValue = xmlCamExternParam.getFloat("z");
			NiakCamera.gameCamera.setPosition(
					xmlCamExternParam.getFloat("x"), 
					xmlCamExternParam.getFloat("y"),
					NiakCamera.bestZValue);
			NiakCamera.gameCamera.fieldOfView = xmlCamIntraParam.getFloat("focal");
			NiakCamera.gameCamera.update();
		}
		catch(Exception e)
		{ throw new GdxRuntimeException("Camera configuration problems!"); }

		Array<Element> shapes;
		try {
			shapes = xmllevel.getChildrenByName("shape");
			// A level needs at least one <shape>.
			if (shapes.size == 0)
				throw new GdxRuntimeException("no <shape> elements in file");
		}
		catch(Exception e)
		{ throw new GdxRuntimeException("not <shape> element in file"); }

		Texture tex = DataManager.getTexture(imageFond);
		// The wrap mode is set before the shapes are built from this texture.
		if (repete)
			tex.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		else tex.setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
		loadShape(shapes, tex);
	} //protected void loadLevel() 

	public void addNewObject(TemporaryElement obj)
	{
		temporaryObjects.add(obj);
	}

	public void updateWorld(float dt)
	{
		// Uses a fixed step of 1/33 second whatever dt is, with 6 velocity and 2 position
		// iterations.
		GameElement.world.step(1f/33, 6, 2);
		ArrayList<TemporaryElement> garbageObjects = new ArrayList<TemporaryElement>();

				
		for (int i = 0; i < temporaryObjects.size(); i++)
		{
			TemporaryElement obj = temporaryObjects.get(i);
			boolean horsChamp = false;
			obj.act(dt);

			// Ground pieces are exempt from the bounds test; other objects leave when left of 0,
			// right of realWidth or below the water level.
			if (!(obj instanceof DestructibleStaticObject))
			{
				// Without water niveauEau is 0, so anything falling below y 0 is removed.
				if (obj.getX()<0 || obj.getY() < niveauEau || obj.getX() > Level.realWidth)
					horsChamp = true;					
			}
			if (horsChamp || !obj.isActive())
			{
				// A weapon leaving bounds or going inactive explodes before removal.
				if (obj instanceof Weapon)
					((Weapon)obj).explode();
				garbageObjects.add(obj);
			}
		}

		// Removal happens after the scan so that deleting does not shift indices mid-loop.
		for (TemporaryElement obj : garbageObjects)
			temporaryObjects.remove(obj);
		
		// Survivors rebuild their shapes after removals.
		for (int i = 0; i < temporaryObjects.size(); i++)
		{
			TemporaryElement obj = temporaryObjects.get(i);
			obj.rebuildShape(this);
		}
		
		for (SimpleDecal decale: scenery)
			decale.act(dt);

		for (Team team : currentTeams)
			for (AlienEntity alien : team.listOfPlayers)
				alien.act(dt);

		// Iterates backwards so remove(i) never skips the next entry.
		for (int i = degatsAffiches.size() -1; i >= 0; -- i)
		{
			DegatAffiche degat = degatsAffiches.get(i);
			degat.age += dt;
			if (degat.age > 2f)
				degatsAffiches.remove(i);
		}
	
		Effets.avancer(dt);
	}
	
	/**
	 * @return l'elevation du sol; la valeur realWidth fixe l'echelle entre le monde Box2D et le monde vu par OpenGL
	 * 
	 * */
	public float hauteurTerrain(float abscisse)
	{
		// Truncates like noterHauteurs: 3.7 reads column 3; outside the table, or in a column
		// without ground, the result is NaN.
		int xcol = (int) abscisse;
		if (xcol < 0 || xcol >= hauteurs.length)
			return Float.NaN;
		else
			return hauteurs[xcol];
	}
	
	/** applique les degats d'une explosion sur les bestioles
	 * @param pointExplo le point ou le projectile explose; c'est un point du monde Box2d
	 * 
	 */
	public void appliquerExplosion(Vector2 pointExplo, float radius)
	{
		// Damage reaches twice the given radius.
		float rayonExplo = radius * 2; /// rayon double
		for (Team team: currentTeams)
		{
			for (AlienEntity alien: team.listOfPlayers)
			{
				if (!alien.isAlive)
					continue;
				float dst = alien.position.dst(pointExplo);
				if (dst >= rayonExplo) //pas atteint
					continue;
				
				// Radius 1 gives reach 2: at distance 1 damage is round(50 × 0.5) = 25, at 1.99 it
				// rounds to 0 and is skipped.
				int degats = Math.round(DEGATS_MAX * (1f - dst / rayonExplo));
				if (degats <= 0) //trop eloigne
					continue;

				blesser(alien, degats);
			}
		}
	}
	
	public void blesser(AlienEntity victime, int degats)
	{
		// Applies the damage, queues the floating number and triggers a shock effect at the
		// victim's position.
		victime.blesser(degats);
		degatsAffiches.add(new DegatAffiche(victime, degats));
		Effets.choc(victime.position.x, victime.position.y, degats);
	}
	
	/** decharge le niveau et fait un peu le menage. */
	public void vider()
	{
		// Weapons are destroyed in a first pass, before ground and debris; other temporary kinds
		// are just dropped by the clear.
		for (TemporaryElement obj : temporaryObjects)
			if (obj instanceof Weapon)
				((Weapon)obj).detruire();
		for (TemporaryElement obj : temporaryObjects)
		{
			if (obj instanceof DestructibleStaticObject)
				((DestructibleStaticObject)obj).deleteGround();
			else if (obj instanceof Debrit)
				((Debrit)obj).detruire();
		}
		temporaryObjects.clear();
		if (currentTeams != null)
		{
			for (Team team: currentTeams)
				for (AlienEntity bestiole: team.listOfPlayers)
					bestiole.detruire();
		}
		// Clears the static team registry and the static active player and team, so a later level
		// starts fresh.
		Team.listOfTeams.clear();
		degatsAffiches.clear();
		activPlayer = null;
		activeTeam = null;
	}
	
	

	public void renderWorld()
	{
		// Three flushes set the layering: background and effect layer 0, then objects and teams,
		// then foreground, each batch drawn before the next.
		for (SimpleDecal decale: scenery)
			decale.draw(decalBatch);
		Effets.dessiner(0, decalBatch);
		decalBatch.flush();

		for (TemporaryElement obj : temporaryObjects)
			obj.draw(decalBatch);
		
		for (Team team: currentTeams)
			team.drawTeam(decalBatch);
		decalBatch.flush();
		
		Effets.dessiner(1, null);
		
		for (SimpleDecal decale: premierPlan)
			decale.draw(decalBatch);
		decalBatch.flush();

		Effets.dessiner(2, null);
	}

	public void setTeams(ArrayList<Team> teams)
	{
		//deploier les participants
		currentTeams = teams;
		
		ArrayList<AlienEntity> players = new ArrayList();
		for (Team team : teams)
			players.addAll(team.listOfPlayers);
		
		// Shuffling with hasard randomizes which player lands on which spot.
		Collections.shuffle(players, hasard);

		ArrayList<Integer> soleAbscisses = new ArrayList();
		float debarquer = niveauEau;
		// Candidate columns skip three cells at each edge and need ground more than 1 unit above
		// the water.
		for (int x = 3; x < hauteurs.length - 3; x++)
		{
			if (!Float.isNaN(hauteurs[x]) && hauteurs[x] > niveauEau + 1)
			{
				soleAbscisses.add(x);
				// All players drop from 4 units above the highest candidate column, or above the
				// water when there is none.
				debarquer = Math.max(debarquer, hauteurs[x]);
			}
		}
		
		for (int i = 0; i < players.size(); i++)
		{
			int abscisse;
			if (soleAbscisses.isEmpty())
				abscisse = (int) (realWidth / 2);
			else abscisse = soleAbscisses.get((int) ((i + 0.5f) * soleAbscisses.size() / players.size()));
			// Adds a random offset in [0, 1) to x.
			players.get(i).setPosition(abscisse + hasard.nextFloat(), debarquer + 4);
		}
	}
	
	/** la prochaine à vous de jouer.
	 * @return  le prochain joueur de l'equipe suivante; 
	 * null si aucun */
	public AlienEntity getNextPlayer()
	{
		// Tries each team at most once, moving cyclically from the active team and returning the
		// first player a team offers, or null when none does.
		for (int pass = 0; pass < currentTeams.size(); pass++)
		{
			if (activeTeam == null)
				activeTeam = currentTeams.get(0);
			else
			{
				// If activeTeam is not in the list, indexOf gives -1, so the next index is 0 and
				// the first team plays.
				int indexAct = currentTeams.indexOf(activeTeam);
				indexAct = (indexAct + 1) % currentTeams.size();
				activeTeam = currentTeams.get(indexAct);
			}
			// chaque equipe joue des que la precedente a passé la main
			AlienEntity joueur = activeTeam.getNextPlayer();
			if (joueur != null)
				return joueur;
		}
		return null;
	}
	
	/** les equipes en jeu */
	public ArrayList<Team> getTeams()
	{
		// Returns the live list, which stays null before setTeams.
		return currentTeams;
	}
}
