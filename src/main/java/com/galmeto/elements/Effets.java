/*
 * Visual effects made of short-lived particles: each one has a position, a velocity, an age, a
 * life, a size and a colour, and is drawn as a pooled decal. The game calls the effect methods
 * (explosion, tir, poussiere...), avancer once per update and dessiner for three layers: 0 behind
 * the worms (in the level's batch), 1 in front of the worms and 2 over the foreground, both with
 * this class's own batch. Everything is static; nouveauNiveau forgets the previous level's effects.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.galmeto.Level;
import com.galmeto.NiakCamera;
import com.galmeto.ObjectLoader.DataManager;

import java.util.ArrayList;

public class Effets {

	public static final int FOND = 0;    // derrière les bestioles
	public static final int AVANT = 1;   // devant les bestioles
	public static final int DESSUS = 2;  // par-dessus le premier plan (eau)
	/**
	 * Past this count, a new particle takes the place of the oldest one.
	 */
	public static final int MAX_PARTICULES = 600;

	/** Une particule : la couleur s'estompe (alpha) et s'assombrit avec l'âge. */
	protected static class Particule {
		float x, y, vx, vy, age, vie, taille, croissance, gravite, frottement;
		float r, g, b, a, assombrir;
		int couche;
		boolean additif;
		TextureRegion region;
		Decal decal;

		Particule couleur(float r, float g, float b, float a) {
			this.r = r; this.g = g; this.b = b; this.a = a;
			return this;
		}

		/** croissance en unités par seconde, gravite positive vers le bas, frottement par seconde. */
		Particule mouvement(float croissance, float gravite, float frottement) {
			this.croissance = croissance; this.gravite = gravite; this.frottement = frottement;
			return this;
		}

		/** Mélange additif (lueurs, feu) et assombrissement en fin de vie. */
		Particule lueur(float assombrir) {
			this.additif = true; this.assombrir = assombrir;
			return this;
		}
	}

	/** Les particules vivantes, de la plus ancienne à la plus récente. */
	protected static final ArrayList<Particule> actives = new ArrayList<>();
	protected static final ArrayList<Particule> libres = new ArrayList<>();

	protected static TextureRegion particule = null, fumee = null, terre = null;
	protected static final Color teinteTerre = new Color(1f, 1f, 1f, 1f);
	protected static float niveauEau = 0;
	protected static float temps = 0;

	// Batch des couches 1 et 2, recréé si la caméra du jeu change.
	protected static DecalBatch batch = null;
	protected static CameraGroupStrategy strategie = null;
	protected static NiakCamera cameraBatch = null;

	public static void nouveauNiveau(Level level, String fichierTerrain) {
		libres.addAll(actives);
		actives.clear();
		niveauEau = level.niveauEau;
		chargerTextures();
		// Les miettes de terre prennent un petit morceau de la texture du terrain.
		if (fichierTerrain != null) {
			Texture t = DataManager.getTexture(fichierTerrain);
			int w = Math.min(16, t.getWidth()), h = Math.min(16, t.getHeight());
			terre = new TextureRegion(t, (t.getWidth() - w) / 2, (t.getHeight() - h) / 2, w, h);
			teinteTerre.set(0.85f, 0.85f, 0.85f, 1f);
		} else {
			terre = particule;
			teinteTerre.set(0.45f, 0.33f, 0.2f, 1f);
		}
	}

	protected static void chargerTextures() {
		if (particule != null)
			return;
		particule = new TextureRegion(DataManager.getTexture("effets/particule.png"));
		fumee = new TextureRegion(DataManager.getTexture("effets/fumee.png"));
		if (terre == null) {
			terre = particule;
			teinteTerre.set(0.45f, 0.33f, 0.2f, 1f);
		}
	}

	/** Prend une particule dans la réserve, blanche, opaque, sans mouvement ni croissance. */
	protected static Particule nouvelle(int couche, TextureRegion region, float x, float y, float vx, float vy, float vie, float taille) {
		chargerTextures();
		if (region == null)
			region = particule;
		Particule p;
		if (actives.size() >= MAX_PARTICULES)
			p = actives.remove(0);
		else if (!libres.isEmpty())
			p = libres.remove(libres.size() - 1);
		else
			p = new Particule();
		p.couche = couche; p.region = region;
		p.x = x; p.y = y; p.vx = vx; p.vy = vy;
		p.age = 0; p.vie = vie; p.taille = taille;
		p.additif = false; p.assombrir = 0;
		p.couleur(1f, 1f, 1f, 1f).mouvement(0, 0, 0);
		actives.add(p);
		return p;
	}

	protected static float hasard(float min, float max) {
		return MathUtils.random(min, max);
	}

	public static void avancer(float dt) {
		temps += dt;
		for (int i = actives.size() - 1; i >= 0; i--) {
			Particule p = actives.get(i);
			p.age += dt;
			// Fin de vie, ou chute sous la surface de l'eau.
			if (p.age >= p.vie || (p.gravite > 0 && p.vy < 0 && p.y < niveauEau)) {
				libres.add(actives.remove(i));
				continue;
			}
			float freinage = Math.max(0f, 1f - p.frottement * dt);
			p.vx *= freinage;
			p.vy = p.vy * freinage - p.gravite * dt;
			p.x += p.vx * dt;
			p.y += p.vy * dt;
			p.taille = Math.max(0f, p.taille + p.croissance * dt);
		}
	}

	/**
	 * Layer 0 adds to the given batch, which the level flushes. Layers 1 and 2 ignore it and flush
	 * this class's own batch, which needs NiakCamera.gameCamera.
	 */
	public static void dessiner(int couche, DecalBatch batchNiveau) {
		DecalBatch d = batchNiveau;
		if (couche != FOND) {
			if (NiakCamera.gameCamera == null)
				return;
			if (batch == null || cameraBatch != NiakCamera.gameCamera) {
				if (batch != null) {
					batch.dispose();
					strategie.dispose();
				}
				cameraBatch = NiakCamera.gameCamera;
				strategie = new CameraGroupStrategy(cameraBatch);
				batch = new DecalBatch(strategie);
			}
			d = batch;
		}
		for (Particule p : actives) {
			if (p.couche != couche)
				continue;
			if (p.decal == null)
				p.decal = Decal.newDecal(1f, 1f, p.region, true);
			else if (p.decal.getTextureRegion() != p.region)
				p.decal.setTextureRegion(p.region);
			p.decal.setBlending(GL20.GL_SRC_ALPHA, p.additif ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
			float t = p.age / p.vie;
			float sombre = 1f - p.assombrir * t;
			p.decal.setDimensions(p.taille, p.taille);
			p.decal.setPosition(p.x, p.y, 0f);
			p.decal.setColor(p.r * sombre, p.g * sombre, p.b * sombre, p.a * (1f - t));
			d.add(p.decal);
		}
		if (couche != FOND)
			d.flush();
	}

	/** Un éclair et des étincelles sur la bestiole touchée, plus gros avec les dégâts. */
	public static void choc(float x, float y, int degats) {
		float k = Math.min(1f, degats / (float) Level.DEGATS_MAX);
		nouvelle(AVANT, particule, x, y, 0, 0, 0.25f, 0.4f + 0.6f * k).couleur(1f, 0.85f, 0.6f, 0.9f)
				.mouvement(3f * (0.5f + k), 0, 0).lueur(0);
		int n = 4 + (int) (12 * k);
		for (int i = 0; i < n; i++) {
			float angle = hasard(0, MathUtils.PI2), v = hasard(1.5f, 3.5f) * (0.6f + k);
			nouvelle(AVANT, particule, x, y, MathUtils.cos(angle) * v, MathUtils.sin(angle) * v, hasard(0.3f, 0.6f), hasard(0.06f, 0.1f))
					.couleur(1f, 0.9f, 0.4f, 1f).mouvement(0, 4f, 1f).lueur(0.5f);
		}
	}

	/** Fumée et miettes de terre derrière un débris en vol. */
	public static void debris(float x, float y) {
		nouvelle(AVANT, fumee, x, y, hasard(-0.1f, 0.1f), hasard(0, 0.2f), hasard(0.5f, 0.8f), 0.08f)
				.couleur(0.4f, 0.38f, 0.36f, 0.5f).mouvement(0.25f, -0.2f, 1f);
		nouvelle(AVANT, terre, x, y, hasard(-0.5f, 0.5f), hasard(-0.2f, 0.6f), 0.6f, hasard(0.03f, 0.05f))
				.couleur(teinteTerre.r, teinteTerre.g, teinteTerre.b, 1f).mouvement(0, 10f, 0);
	}

	/** Éclair et fumée à la bouche de l'arme ; angle en radians, puissance celle du tir (0 à 2). */
	public static void tir(float x, float y, float angle, float puissance) {
		float c = MathUtils.cos(angle), s = MathUtils.sin(angle);
		float bx = x + c * 0.35f, by = y + s * 0.35f;
		nouvelle(AVANT, particule, bx, by, 0, 0, 0.1f, 0.25f + 0.15f * puissance).couleur(1f, 0.9f, 0.6f, 1f).mouvement(2f, 0, 0).lueur(0);
		int n = 3 + (int) (3 * puissance);
		for (int i = 0; i < n; i++) {
			float a = angle + hasard(-0.4f, 0.4f), v = hasard(0.5f, 1.5f) * (0.5f + puissance);
			nouvelle(AVANT, fumee, bx, by, MathUtils.cos(a) * v, MathUtils.sin(a) * v, hasard(0.6f, 1f), hasard(0.12f, 0.2f))
					.couleur(0.8f, 0.8f, 0.8f, 0.5f).mouvement(0.5f, -0.4f, 3f);
		}
	}

	/** Gerbe aux couleurs de l'équipe et fumée à la mort d'une bestiole. */
	public static void mort(float x, float y, Color couleur) {
		nouvelle(AVANT, particule, x, y, 0, 0, 0.3f, 0.6f).couleur(0.5f + 0.5f * couleur.r, 0.5f + 0.5f * couleur.g, 0.5f + 0.5f * couleur.b, 1f)
				.mouvement(4f, 0, 0).lueur(0);
		for (int i = 0; i < 24; i++) {
			float angle = hasard(0, MathUtils.PI2), v = hasard(1.5f, 4f);
			nouvelle(AVANT, particule, x, y, MathUtils.cos(angle) * v, MathUtils.sin(angle) * v, hasard(0.8f, 1.4f), hasard(0.08f, 0.16f))
					.couleur(couleur.r, couleur.g, couleur.b, 1f).mouvement(-0.05f, 6f, 0.5f);
		}
		for (int i = 0; i < 6; i++)
			nouvelle(AVANT, fumee, x + hasard(-0.2f, 0.2f), y + hasard(-0.2f, 0.2f), hasard(-0.3f, 0.3f), hasard(0.2f, 0.6f), hasard(1f, 1.6f), 0.25f)
					.couleur(0.5f, 0.5f, 0.5f, 0.6f).mouvement(0.5f, -0.3f, 1f);
	}

	/** Poussière aux pieds ; nombre de bouffées, taille leur force. */
	public static void poussiere(float x, float y, int nombre, float taille) {
		for (int i = 0; i < nombre; i++)
			nouvelle(FOND, fumee, x + hasard(-0.1f, 0.1f), y, hasard(-1f, 1f) * (0.4f + taille), hasard(0.1f, 0.5f) * (0.5f + 0.5f * taille),
					hasard(0.4f, 0.8f), hasard(0.08f, 0.14f) * (0.6f + 0.5f * taille))
					.couleur(0.78f, 0.7f, 0.58f, 0.55f).mouvement(0.3f * (0.5f + taille), 0.5f, 3f);
	}

	/** Halo et étincelles qui tournent autour de l'objet tenu (actif) ou lâché. */
	public static void telekinesie(float x, float y, boolean actif) {
		float force = actif ? 1f : 0.5f;
		nouvelle(AVANT, particule, x, y, 0, 0, 0.1f, (actif ? 0.9f : 0.7f) + 0.08f * MathUtils.sin(temps * 8f))
				.couleur(0.5f, 0.75f, 1f, 0.35f * force).lueur(0);
		for (int i = actif ? 2 : 1; i > 0; i--) {
			float angle = hasard(0, MathUtils.PI2), c = MathUtils.cos(angle), s = MathUtils.sin(angle);
			nouvelle(AVANT, particule, x + c * 0.45f, y + s * 0.45f, -s * 1.2f - c * 0.5f, c * 1.2f - s * 0.5f, 0.35f, 0.07f)
					.couleur(0.55f + 0.3f * (1f - force), 0.8f, 1f, force).lueur(0.3f);
		}
	}

	/** Traînée de fumée le long du déplacement (dx, dy) et flamme à l'arrière de la roquette. */
	public static void roquette(float fx, float fy, float vx, float vy, float dx, float dy) {
		float longueur = (float) Math.sqrt(dx * dx + dy * dy);
		int n = Math.min(8, 1 + (int) (longueur / 0.08f));
		for (int k = 0; k < n; k++) {
			float f = k / (float) n;
			nouvelle(AVANT, fumee, fx - dx * f + hasard(-0.02f, 0.02f), fy - dy * f + hasard(-0.02f, 0.02f),
					-vx * 0.1f + hasard(-0.2f, 0.2f), -vy * 0.1f + hasard(-0.2f, 0.2f), hasard(0.8f, 1.3f), 0.1f)
					.couleur(0.75f, 0.75f, 0.75f, 0.5f).mouvement(0.5f, -0.3f, 1.5f);
		}
		float vitesse = (float) Math.sqrt(vx * vx + vy * vy);
		if (vitesse > 0.01f)
			nouvelle(AVANT, particule, fx - vx / vitesse * 0.2f, fy - vy / vitesse * 0.2f, -vx * 0.3f, -vy * 0.3f, 0.08f, 0.18f)
					.couleur(1f, 0.6f, 0.2f, 1f).lueur(0.3f);
	}

	/** Étincelles de la mèche, plus vives et plus rouges quand l'explosion approche. */
	public static void meche(float x, float y, float angleDegres, float tempsRestant) {
		float urgence = 1f - MathUtils.clamp(tempsRestant / 3f, 0f, 1f);
		float haut = (angleDegres + 90f) * MathUtils.degRad;
		float mx = x + MathUtils.cos(haut) * 0.15f, my = y + MathUtils.sin(haut) * 0.15f;
		for (int i = 1 + (int) (urgence * 3); i > 0; i--) {
			float a = haut + hasard(-0.8f, 0.8f), v = (1f + 2f * urgence) * hasard(0.6f, 1f);
			nouvelle(AVANT, particule, mx, my, MathUtils.cos(a) * v, MathUtils.sin(a) * v, hasard(0.15f, 0.3f), 0.05f)
					.couleur(1f, 0.9f - 0.6f * urgence, 0.4f - 0.35f * urgence, 1f).mouvement(0, 5f, 0).lueur(0.4f);
		}
	}

	/** Éclair, boule de feu, fumée, terre et poussière ; taille est le rayon du souffle. */
	public static void explosion(float x, float y, float taille) {
		NiakCamera.secouer(0.1f * taille);
		nouvelle(DESSUS, particule, x, y, 0, 0, 0.2f, 1.6f * taille).couleur(1f, 0.95f, 0.8f, 1f).mouvement(6f * taille, 0, 0).lueur(0);
		for (int i = 10 + (int) (8 * taille); i > 0; i--) {
			float angle = hasard(0, MathUtils.PI2), v = hasard(1f, 3f) * taille;
			nouvelle(DESSUS, fumee, x, y, MathUtils.cos(angle) * v, MathUtils.sin(angle) * v, hasard(0.3f, 0.6f), hasard(0.4f, 0.7f) * taille)
					.couleur(1f, hasard(0.5f, 0.8f), 0.2f, 0.9f).mouvement(0.8f * taille, -1f, 3f).lueur(0.8f);
		}
		for (int i = 8 + (int) (6 * taille); i > 0; i--) {
			float angle = hasard(0, MathUtils.PI2), v = hasard(0.3f, 1.2f) * taille;
			nouvelle(AVANT, fumee, x, y, MathUtils.cos(angle) * v, MathUtils.sin(angle) * v, hasard(1.2f, 2.2f), 0.5f * taille)
					.couleur(0.35f, 0.33f, 0.32f, 0.7f).mouvement(0.6f * taille, -0.6f, 2f);
		}
		for (int i = 6 + (int) (6 * taille); i > 0; i--)
			nouvelle(AVANT, terre, x, y, hasard(-3f, 3f), hasard(2f, 6f), 1.5f, hasard(0.06f, 0.14f))
					.couleur(teinteTerre.r, teinteTerre.g, teinteTerre.b, 1f).mouvement(0, 10f, 0.3f);
		for (int i = 0; i < 8; i++)
			nouvelle(FOND, fumee, x, y - 0.3f * taille, hasard(-3f, 3f) * taille, hasard(0, 0.3f), hasard(0.8f, 1.2f), 0.4f * taille)
					.couleur(0.78f, 0.7f, 0.58f, 0.5f).mouvement(0.5f * taille, 0, 2f);
	}
}
