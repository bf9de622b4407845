/*
 * Draws the predicted path of an aimed shot as a stream of billboards. dessiner samples a
 * ballistic arc into static arrays and stops at the first obstacle that obstacle() finds. It then
 * walks the resulting polyline at fixed arc-length steps and places pooled decals whose size,
 * alpha and offset depend on time. Textures are built on the first draw, and the decal pool only
 * grows. All arrays, decals and the trouve flag are static, so every call shares them.
 */
package com.galmeto.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.galmeto.JoueurAutomatique;
import com.galmeto.Level;
import com.galmeto.weapons.Weapon;

import java.util.ArrayList;

public class PointillesVisee {

	// ----------------------------------------------------------------------
	// Affichage "particule" de la trajectoire prévue :
	// les pixels sont distribués à DISTANCE CONSTANTE le long de la
	// trajectoire (pas à temps constant), ils DÉFILENT vers la cible pour
	// suggérer la direction du tir, et grossissent / s'éclaircissent /
	// pulsent légèrement pour former un flux vivant le long d'une trajectoire
	// fine et stable. Aucune géométrie dynamique n'est recréée chaque image :
	// les pixels réutilisent les mêmes billboards et seules leurs positions,
	// tailles et couleurs évoluent avec le temps écoulé.
	// ----------------------------------------------------------------------
	public static final float  APERCU           = 0.55f;  // secondes de trajectoire échantillonnée
	public static final float  ESPACEMENT       = 0.42f;  // distance entre deux pixels (m)
	public static final float  DEPART           = 0.30f;  // distance avant le premier pixel
	public static final float  DEFILEMENT       = 1.10f;  // défilement des pixels vers la cible
	public static final float  TAILLE_DEBUT     = 0.20f;
	public static final float  TAILLE_FIN       = 0.09f;
	public static final float  APPARITION       = 0.20f;  // durée d'apparition des pixels (s)
	/**
	 * A charge below this value draws nothing.
	 */
	public static final float  VISEE_MIN        = 0.4f;

	protected static TextureRegion point = null;
	protected static TextureRegion anneau = null;
	/**
	 * A pool of point decals. Index i is reused for the i-th point on every call.
	 */
	protected static final ArrayList<Decal> points = new ArrayList<>();
	protected static Decal impact = null;

	/**
	 * There are 120 samples over APERCU (0.55 s), so each step is about 0.0046 s. The arrays hold
	 * one extra slot for the starting point.
	 */
	protected static final int    NB_PAS           = 120;
	protected static final float  abscisse[] = new float[NB_PAS + 1];
	protected static final float  px[]       = new float[NB_PAS + 1];
	protected static final float  py[]       = new float[NB_PAS + 1];
	/**
	 * Written by rechercheTerrain during a query, then read by obstacle().
	 */
	protected static boolean trouve;
	/**
	 * angle is in radians. temps drives the fade-in (complete after APPARITION = 0.2 s), the
	 * scrolling and the pulsing.
	 */
	public static void dessiner(DecalBatch d, AlienEntity a, float charge, float angle, float temps) {

		if(charge < VISEE_MIN || a.currentWeapon == Weapon.Type.TELEKINESIE)
			return;

		if(point == null)
			creerTextures();

		/* ---------- calcul de la trajectoire ---------- */
		float scaleWeapon = a.currentWeapon == Weapon.Type.GRENADE ? JoueurAutomatique.MASSE_GRENADE : JoueurAutomatique.MASSE_ROQUETTE;
		// Charge is capped at 4. With the grenade scale and a charge of 2, v = 2 * 0.5 / 0.2513 ≈
		// 3.98. The other weapons use half the scale, so the same charge gives v ≈ 7.96.
		float v  = Math.min(charge, AlienEntity.VISEE_MAX) * 0.5f / scaleWeapon;
		float vx = (float) Math.cos(angle) * v;
		float vy = (float) Math.sin(angle) * v;

		final float x0 = a.position.x;
		// The arc starts 0.20 above the entity's position.
		final float y0 = a.position.y + 0.20f;
		int nbEchantillons = 0;
		boolean dansObstacle = false;

		abscisse[0] = 0f;
		px[0] = x0;
		py[0] = y0;
		for (int n = 1; n <= NB_PAS; n++) {
			final float h = APERCU * n / NB_PAS;
			px[n] = x0 + vx * h;
			// The term 5h² is half of a downward acceleration of 10.
			py[n] = y0 + vy * h - 5.0f * h * h;
			final float ddx = px[n] - px[n - 1];
			final float ddy = py[n] - py[n - 1];
			abscisse[n] = abscisse[n - 1] + (float) Math.sqrt(ddx * ddx + ddy * ddy);
			nbEchantillons = n;
			// On ne s'arrête que si la trajectoire entre dans un obstacle
			// après avoir quitté l'arme — pas dès le départ.
			if (abscisse[n] > DEPART && obstacle(px[n], py[n])) {
				dansObstacle = true;
				break;
			}
		}
		// Arc length up to the last sample kept. If it does not reach DEPART, nothing is drawn.
		final float longueur = abscisse[nbEchantillons];
		if (longueur <= DEPART)
			return;

		/* ---------- couleurs ---------- */
		final Color team = a.myTeam.couleur;
		// Blends the team colour toward white: a channel of 0 becomes 0.6 and a channel of 1 stays
		// 1.0.
		final float r = 0.6f + 0.4f * team.r;
		final float g = 0.6f + 0.4f * team.g;
		final float b = 0.6f + 0.4f * team.b;

		final float apparition = lisse(Math.min(1f, temps / APPARITION));
		final float defilement = temps * DEFILEMENT;
		// The fractional part of the scroll shifts every point forward and wraps every 1/1.1 ≈
		// 0.91 s. At temps = 1, the phase is 0.1 * 0.42 = 0.042.
		final float phase      = defilement % 1f * ESPACEMENT;

		int i = 0;
		int segment = 1;
		// i counts the decals used on this call.
		for (float s = DEPART + phase; s < longueur; s += ESPACEMENT, i++) {

			// Position le long de la polyligne, à distance d'arc constante.
			while (segment < nbEchantillons && abscisse[segment] < s)
				segment++;
			// The 1e-6 floor avoids a division by zero on segments of zero length.
			final float t = (s - abscisse[segment - 1])
					/ Math.max(1.0e-6f, abscisse[segment] - abscisse[segment - 1]);
			final float x = px[segment - 1] + t * (px[segment] - px[segment - 1]);
			final float y = py[segment - 1] + t * (py[segment] - py[segment - 1]);

			// Progression le long de la trajectoire (0 au départ, ~1 à la fin).
			final float u = (s - DEPART) / (longueur - DEPART);

			// Fades in the point nearest the weapon over one spacing.
			final float entree = lisse(Math.min(1f, (s - DEPART) / ESPACEMENT));
			// Without an obstacle, the last 45% of the path fades out. At u = 0.775 the input is
			// 0.5, so sortie is 0.5. When the path is blocked, the points stay opaque up to the
			// impact.
			final float sortie = dansObstacle ? 1f : 1f - lisse(Math.max(0f, (u - 0.55f) / 0.45f));
			// Shrinks from 0.20 to 0.09 along the path, with a ±18% travelling pulse and a factor
			// of 0.6 to 1 from entree.
			final float taille = (TAILLE_DEBUT + (TAILLE_FIN - TAILLE_DEBUT) * u)
					* (1f + 0.18f * (float) Math.sin(2.0 * Math.PI * (temps * 1.4f - s / 1.26f)))
					* (0.6f + 0.4f * entree);
			final float alpha = 0.95f * apparition * entree * sortie;

			final Decal p = decal(i);
			p.setDimensions(taille, taille);
			p.setPosition(x, y, 0f);
			p.setColor(r, g, b, alpha);
			d.add(p);
		}

		// The ring marks the sample where the path hit something. Its size pulses at 1.6 Hz
		// between 0.42 and 0.54.
		if (dansObstacle) {
			final float pulse = 0.5f + 0.5f * (float) Math.sin(2.0 * Math.PI * temps * 1.6f);
			final float tailleImpact = 0.42f + 0.12f * pulse;
			impact.setDimensions(tailleImpact, tailleImpact);
			impact.setPosition(px[nbEchantillons], py[nbEchantillons], 0f);
			impact.setColor(r, g, b, apparition * (0.65f + 0.30f * pulse));
			d.add(impact);
		}
	}

	/**
	 * Smoothstep on an input the callers clamp to 0..1. For example, 0.25 gives 0.15625 and 0.5
	 * gives 0.5.
	 */
	protected static float lisse(float t) {
		return t * t * (3f - 2f * t);
	}

	

	/**
	 * Creates decals up to the given index. Pooled decals past the count used in a call are simply
	 * not added to the batch.
	 */
	protected static Decal decal(int index) {
		while (points.size() <= index)
			points.add(Decal.newDecal(1f, 1f, point, true));
		return points.get(index);
	}

	/**
	 * Returning false ends the AABB query early once an obstacle is found.
	 */
	protected static final QueryCallback rechercheTerrain = new QueryCallback() {
		@Override
		public boolean reportFixture(Fixture fixture) { Body body = fixture.getBody();
			// Un corps sans userData (terrain), autre que le corps du sol,
			// est un obstacle : on arrête alors la recherche.
			if (body.getUserData() == null && body != GameElement.groundBody) {
				trouve = true;
				return false;
			}
			return true;
		}
	};

	/**
	 * Anything outside the level's width or below the water level counts as an obstacle.
	 * Otherwise, a 0.16-wide box around the point is queried. Level.currentLevel must be set.
	 */
	protected static boolean obstacle(float x, float y) {
		// Hors des limites du niveau ou sous le niveau d'eau : obstacle.
		if (x < 0f || x > Level.realWidth || y < Level.currentLevel.niveauEau)
			return true;
		trouve = false;
		GameElement.world.QueryAABB(rechercheTerrain, x - 0.08f, y - 0.08f, x + 0.08f, y + 0.08f);
		return trouve;
	}

	/**
	 * Runs once, because dessiner only calls it while point is null. The ring texture is used only
	 * for the impact decal.
	 */
	protected static void creerTextures() {
		point   = new TextureRegion(texture(false)); // disque doux
		anneau  = new TextureRegion(texture(true));  // anneau net
		impact  = Decal.newDecal(1f, 1f, anneau, true);
	}

	/** Crée une texture 64x64 procédurale (disque ou anneau à bords doux). */
	protected static Texture texture(boolean anneauNet) {
		final int N = 64;
		final Pixmap pixmap = new Pixmap(N, N, Pixmap.Format.RGBA8888);
		// With blending off, drawPixel writes alpha directly instead of mixing it with the
		// transparent background. The setting is restored at the end.
		pixmap.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				// Maps pixel centres to -1..1, so x = 0 gives about -0.984.
				final float dx = (x + 0.5f) / N * 2f - 1f;
				final float dy = (y + 0.5f) / N * 2f - 1f;
				final float d = (float) Math.sqrt(dx * dx + dy * dy);
				final float forme;
				final float alpha;
				if (anneauNet) {
					// The ring peaks at distance 0.72 and falls to zero 0.20 away on either side.
					final float bord = 1f - Math.min(1f, Math.abs(d - 0.72f) / 0.20f);
					forme = lisse(Math.min(1f, bord * 2.2f));
					alpha = lisse(Math.min(1f, bord * 3f)) * 0.95f;
				} else {
					// The bright core stays full out to 0.56 and fades by 0.68. Alpha fades
					// between 0.80 and 0.98.
					forme = 1f - lisse(Math.max(0f, Math.min(1f, (d - 0.56f) / 0.12f)));
					alpha = (1f - lisse(Math.max(0f, Math.min(1f, (d - 0.80f) / 0.18f))));
				}
				// blanc teinté à l'usage
				final float intensiteRgb = 0.18f + 0.82f * forme;
				pixmap.setColor(intensiteRgb, intensiteRgb, intensiteRgb, alpha);
				pixmap.drawPixel(x, y);
			}
		}
		pixmap.setBlending(Pixmap.Blending.SourceOver);
		final Texture texture = new Texture(pixmap);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The pixel data has already been uploaded to the texture, so the pixmap can be freed.
		pixmap.dispose();
		return texture;
	}
}
