/*
 * Corps Box2D deformable (terrain et morceaux detaches) : son contour, un polygone JTS en
 * coordonnees locales, est decoupe par les explosions, triangule en fixtures et dessine par un
 * maillage texture. Les morceaux detaches attendent dans un registre statique qu'un nouveau corps
 * soit construit a partir de leur index.
 */
package com.badlogic.gdx.physics.box2d;

import java.util.ArrayList;
import java.util.HashMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class DeformableBody {
	/** Triangles plus fins que cela ignores : Box2D les remplacerait par une boite 1x1. */
	private static final float COTE_MIN = 0.02f, AIRE_TRIANGLE_MIN = 0.0005f;
	/**
	 * Largeur des bandes verticales triangulees separement : la boite englobante de chaque fixture,
	 * que voient les requetes QueryAABB, reste ainsi proche du terrain.
	 */
	private static final float BANDE = 0.5f;
	/** Morceaux plus petits que cela supprimes apres une explosion. */
	private static final float AIRE_MORCEAU_MIN = 0.02f;
	/** Segments par quart de cercle du trou d'explosion (20 en tout). */
	private static final int SEGMENTS_QUART = 5;
	/** Impulsion par unite de masse au centre de l'explosion. */
	private static final float SOUFFLE = 6f;

	private static final GeometryFactory fabrique = new GeometryFactory();
	private static final ArrayList<DeformableBody> vivants = new ArrayList<DeformableBody>();
	/** Contours des morceaux detaches, en attente de leur corps. */
	private static final HashMap<Long, Polygon> morceaux = new HashMap<Long, Polygon>();
	private static long prochainIndex = 0;
	private static float scaleX = 1, scaleY = 1;
	private static final Array<Body> corpsTmp = new Array<Body>();

	public Body bodyEdge;
	public Mesh mesh;
	public Mesh contour;

	private final World world;
	private final float realWidth;
	private Polygon forme;
	/** Sommets (x, y) des triangles du contour, 3 par triangle. */
	private float[] triangles = new float[0];
	private boolean maillageAJour = false;
	private int nouveauxMorceaux = 0;
	private final ArrayList<Long> morceauxEnAttente = new ArrayList<Long>();

	/** Terrain decrit par des sommets en pourcentage de realWidth (x etire par texRatio). */
	public DeformableBody(World world, BodyDef bodyDef, Vector2[] vertices, float texRatio, float realWidth) {
		this(world, bodyDef, realWidth, contourDepuis(vertices, texRatio, realWidth));
	}

	/** Morceau detache d'un autre corps ; son contour est deja en coordonnees locales (texRatio inutile). */
	public DeformableBody(World world, BodyDef bodyDef, long bodyIndex, float texRatio, float realWidth) {
		this(world, bodyDef, realWidth, morceaux.remove(bodyIndex));
	}

	private DeformableBody(World world, BodyDef bodyDef, float realWidth, Polygon forme) {
		this.world = world;
		this.realWidth = realWidth;
		this.forme = forme == null ? fabrique.createPolygon() : forme;
		bodyEdge = world.createBody(bodyDef);
		vivants.add(this);
		reconstruireFixtures();
	}

	private static Polygon contourDepuis(Vector2[] vertices, float texRatio, float realWidth) {
		ArrayList<Coordinate> points = new ArrayList<Coordinate>();
		for (Vector2 v : vertices)
			if (v != null)
				points.add(new Coordinate(v.x * realWidth / 100 * texRatio, v.y * realWidth / 100));
		if (points.size() < 3)
			return fabrique.createPolygon();
		points.add(new Coordinate(points.get(0)));
		Polygon p = fabrique.createPolygon(points.toArray(new Coordinate[0]));
		if (p.isValid())
			return p;
		ArrayList<Polygon> parts = polygones(p.buffer(0));
		return parts.isEmpty() ? fabrique.createPolygon() : parts.get(0);
	}

	/** Polygones non vides de g, du plus grand au plus petit. */
	private static ArrayList<Polygon> polygones(Geometry g) {
		ArrayList<Polygon> l = new ArrayList<Polygon>();
		for (int i = 0; i < g.getNumGeometries(); i++) {
			Geometry e = g.getGeometryN(i);
			if (e instanceof Polygon && !e.isEmpty())
				l.add((Polygon) e);
		}
		l.sort((a, b) -> Double.compare(b.getArea(), a.getArea()));
		return l;
	}

	/** Remplace les fixtures par un triangle par fixture du contour courant. */
	private void reconstruireFixtures() {
		for (Fixture f : new Array<Fixture>(bodyEdge.getFixtureList()))
			bodyEdge.destroyFixture(f);
		maillageAJour = false;
		triangles = forme.isEmpty() ? new float[0] : triangulerParBandes(forme);

		PolygonShape shape = new PolygonShape();
		FixtureDef def = new FixtureDef();
		def.density = 1;
		def.friction = 0.8f;
		def.shape = shape;
		float[] t = new float[6];
		for (int i = 0; i < triangles.length; i += 6) {
			System.arraycopy(triangles, i, t, 0, 6);
			if (!triangleValide(t))
				continue;
			shape.set(t);
			bodyEdge.createFixture(def);
		}
		shape.dispose();
	}

	private static boolean triangleValide(float[] t) {
		for (int i = 0; i < 6; i += 2) {
			float dx = t[(i + 2) % 6] - t[i], dy = t[(i + 3) % 6] - t[i + 1];
			if (dx * dx + dy * dy < COTE_MIN * COTE_MIN)
				return false;
		}
		float aire = Math.abs((t[2] - t[0]) * (t[5] - t[1]) - (t[4] - t[0]) * (t[3] - t[1])) / 2;
		return aire >= AIRE_TRIANGLE_MIN;
	}

	private static float[] triangulerParBandes(Polygon p) {
		Envelope e = p.getEnvelopeInternal();
		FloatArray r = new FloatArray();
		try {
			for (double x = e.getMinX(); x < e.getMaxX(); x += BANDE) {
				Envelope bande = new Envelope(x, Math.min(x + BANDE, e.getMaxX()), e.getMinY(), e.getMaxY());
				for (Polygon morceau : polygones(p.intersection(fabrique.toGeometry(bande))))
					r.addAll(trianguler(morceau));
			}
		} catch (TopologyException ex) {
			return trianguler(p);
		}
		return r.toArray();
	}

	/** Triangule p (trous compris) ; en cas d'echec, Delaunay contraint filtre par p. */
	private static float[] trianguler(Polygon p) {
		Geometry tris = null;
		try {
			tris = PolygonTriangulator.triangulate(p);
			if (Math.abs(tris.getArea() - p.getArea()) > 0.01 * p.getArea())
				tris = null;
		} catch (RuntimeException e) {
			tris = null;
		}
		ArrayList<Geometry> liste = new ArrayList<Geometry>();
		if (tris == null) {
			ConformingDelaunayTriangulationBuilder secours = new ConformingDelaunayTriangulationBuilder();
			secours.setSites(p);
			secours.setConstraints(p);
			secours.setTolerance(0.001);
			tris = secours.getTriangles(fabrique);
			for (int i = 0; i < tris.getNumGeometries(); i++)
				if (p.contains(tris.getGeometryN(i).getCentroid()))
					liste.add(tris.getGeometryN(i));
		} else {
			for (int i = 0; i < tris.getNumGeometries(); i++)
				liste.add(tris.getGeometryN(i));
		}
		float[] r = new float[liste.size() * 6];
		int k = 0;
		for (Geometry tri : liste) {
			Coordinate[] c = tri.getCoordinates();
			for (int j = 0; j < 3; j++) {
				r[k++] = (float) c[j].x;
				r[k++] = (float) c[j].y;
			}
		}
		return r;
	}

	/** Reconstruit les maillages si le contour a change depuis la derniere construction. */
	public void recreateMesh() {
		if (maillageAJour)
			return;
		maillageAJour = true;
		libererMaillages();
		if (triangles.length == 0)
			return;

		int n = triangles.length / 2;
		float[] sommets = new float[n * 5];
		for (int i = 0; i < n; i++)
			sommet(sommets, i, triangles[2 * i], triangles[2 * i + 1]);
		mesh = new Mesh(true, n, 0, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
		mesh.setVertices(sommets);

		Coordinate[] anneau = forme.getExteriorRing().getCoordinates();
		int m = anneau.length - 1;
		float[] bord = new float[m * 5];
		for (int i = 0; i < m; i++)
			sommet(bord, i, (float) anneau[i].x, (float) anneau[i].y);
		contour = new Mesh(true, m, 0, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
		contour.setVertices(bord);
	}

	private void libererMaillages() {
		if (mesh != null)
			mesh.dispose();
		if (contour != null)
			contour.dispose();
		mesh = null;
		contour = null;
	}

	/** Ecrit le sommet i : position (x, y, 0) et coordonnees de texture. */
	private void sommet(float[] dest, int i, float x, float y) {
		dest[i * 5] = x;
		dest[i * 5 + 1] = y;
		dest[i * 5 + 2] = 0;
		dest[i * 5 + 3] = x * scaleX / realWidth;
		dest[i * 5 + 4] = -y * scaleY / realWidth;
	}

	/** Retire le corps du monde et libere les maillages et les morceaux non repris. */
	public void destroy() {
		if (!vivants.remove(this))
			return;
		world.destroyBody(bodyEdge);
		bodyEdge = null;
		libererMaillages();
		for (Long index : morceauxEnAttente)
			morceaux.remove(index);
		morceauxEnAttente.clear();
	}

	/** >0 : nombre de nouveaux morceaux depuis le dernier appel ; 0 : inchange ; <0 : corps disparu. */
	public int getState() {
		if (nouveauxMorceaux > 0) {
			int n = nouveauxMorceaux;
			nouveauxMorceaux = 0;
			return n;
		}
		return forme.isEmpty() ? -1 : 0;
	}

	/** Index d'un morceau en attente, a passer au second constructeur (-1 s'il n'y en a plus). */
	public long getNewBody() {
		return morceauxEnAttente.isEmpty() ? -1 : morceauxEnAttente.remove(0);
	}

	public static void changeTextureScale(float x, float y) {
		scaleX = x;
		scaleY = y;
		for (DeformableBody d : vivants)
			d.maillageAJour = false;
	}

	/** Creuse un cercle dans les corps deformables du monde, puis repousse les corps dynamiques proches. */
	public static void explosion(World world, Vector2 center, float radius) {
		for (DeformableBody d : new ArrayList<DeformableBody>(vivants))
			if (d.world == world && !d.forme.isEmpty())
				d.decouper(center, radius);

		float portee = 2 * radius;
		world.getBodies(corpsTmp);
		for (Body b : corpsTmp) {
			if (b.getType() != BodyType.DynamicBody || !b.isActive())
				continue;
			Vector2 pos = b.getWorldCenter();
			float dx = pos.x - center.x, dy = pos.y - center.y;
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			if (d >= portee)
				continue;
			float impulsion = b.getMass() * SOUFFLE * (1 - d / portee);
			if (d < 0.0001f) {
				dx = 0;
				dy = 1;
				d = 1;
			}
			b.applyLinearImpulse(impulsion * dx / d, impulsion * dy / d, pos.x, pos.y, true);
		}
		corpsTmp.clear();
	}

	/** Retire du contour le cercle d'explosion (centre dans le monde). */
	private void decouper(Vector2 center, float radius) {
		Vector2 local = bodyEdge.getLocalPoint(center);
		Coordinate c = new Coordinate(local.x, local.y);
		Envelope zone = new Envelope(c);
		zone.expandBy(radius);
		if (!forme.getEnvelopeInternal().intersects(zone))
			return;
		Geometry cercle = fabrique.createPoint(c).buffer(radius, SEGMENTS_QUART);
		if (!forme.intersects(cercle))
			return;
		Geometry reste;
		try {
			reste = forme.difference(cercle);
		} catch (TopologyException e) {
			reste = forme.buffer(0).difference(cercle);
		}

		ArrayList<Polygon> parts = polygones(reste);
		parts.removeIf(p -> p.getArea() < AIRE_MORCEAU_MIN);
		if (parts.isEmpty()) {
			forme = fabrique.createPolygon();
		} else {
			forme = parts.get(0);
			for (int i = 1; i < parts.size(); i++) {
				long index = prochainIndex++;
				morceaux.put(index, parts.get(i));
				morceauxEnAttente.add(index);
				nouveauxMorceaux++;
			}
		}
		reconstruireFixtures();
	}
}
