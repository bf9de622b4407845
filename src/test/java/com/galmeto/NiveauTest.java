/*
 * Checks level loading: the two bundled levels and the switch between them, terrain height and
 * solidity queries, errors for a missing map file or a map with no shape, scaling of a terrain
 * image wider than tall, and parsing of decoration JSON. Maps and images built for a test are
 * written under target/ as local files.
 */
package com.galmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.galmeto.ObjectLoader.JsonLoader;
import com.galmeto.elements.DestructibleStaticObject;
import com.galmeto.elements.SimpleDecal;

public class NiveauTest {

	@Test
	void lesDeuxNiveauxSeChargentEtUneNouvellePartieVideLAncien() {
		Game jeu = JeuDeTest.nouveauJeu();
		Level vallee = jeu.currentLevel;
		assertEquals("La vallee", vallee.titre);
		// realWidth is static and reflects the level loaded last.
		assertEquals(50, Level.realWidth);
		assertTrue(vallee.temporaryObjects.stream().anyMatch(o -> o instanceof DestructibleStaticObject));
		// le sol de la vallee : plus haut aux bords qu'au fond, rien hors de la carte
		assertTrue(vallee.hauteurTerrain(2) > vallee.hauteurTerrain(24));
		// A point 0.3 below the surface must lie in a terrain fixture, and a point 1 above it must
		// not.
		assertTrue(JeuDeTest.solide(24.1f, vallee.hauteurTerrain(24) - 0.3f));
		assertFalse(JeuDeTest.solide(24.1f, vallee.hauteurTerrain(24) + 1));
		// Outside the map, the height is NaN rather than a number.
		assertTrue(Float.isNaN(vallee.hauteurTerrain(-1)));
		// The two teams start with 8 living aliens in total.
		assertEquals(8, vallee.getTeams().stream().mapToInt(Team::nbAlive).sum());

		jeu.demanderNouvellePartie();
		// The new game is only set up on the next step, so one step is needed before checking.
		jeu.avancer();
		// The old level's objects are gone, but the same two teams carry over to the new level.
		assertTrue(vallee.temporaryObjects.isEmpty());
		assertTrue(Team.listOfTeams.size() == 2 && Team.listOfTeams.containsAll(jeu.myTeams));
		assertEquals("La lune", jeu.currentLevel.titre);
		assertSame(jeu.currentLevel, Level.currentLevel);
		assertTrue(jeu.currentLevel.temporaryObjects.stream().anyMatch(o -> o instanceof DestructibleStaticObject));
	}

	@Test
	void unNiveauIllisibleOuSansFormeEstRefuse() {
		JeuDeTest.nouveauJeu();
		GdxRuntimeException absent = assertThrows(GdxRuntimeException.class,
				() -> new Level("levels/absent/map.xml").createPhysicsWorld());
		assertTrue(absent.getMessage().startsWith("Couldn't load"));

		// With (?s), .* crosses line breaks, and the greedy match removes everything from the
		// first <shape> to the last </shape>.
		String sansForme = Gdx.files.internal("levels/valleys/map.xml").readString().replaceAll("(?s)<shape>.*</shape>", "");
		Gdx.files.local("target/sans-forme.xml").writeString(sansForme, false);
		GdxRuntimeException vide = assertThrows(GdxRuntimeException.class,
				() -> new Level("target/sans-forme.xml").createPhysicsWorld());
		assertEquals("not <shape> element in file", vide.getMessage());
	}

	@Test
	void unSolPlusLargeQueHautGardeSesColonnesEtSaMatiere() {
		Game jeu = JeuDeTest.nouveauJeu();
		// The current level is emptied so its bodies do not mix with those of the test level in
		// the shared world.
		jeu.currentLevel.vider();
		// A blank 128 × 64 image is half as high as it is wide.
		PixmapIO.writePNG(Gdx.files.local("target/large.png"), new Pixmap(128, 64, Pixmap.Format.RGBA8888));
		String carte = Gdx.files.internal("levels/valleys/map.xml").readString().replace("levels/valleys/map.png", "target/large.png");
		Gdx.files.local("target/large.xml").writeString(carte, false);
		Level large = new Level("target/large.xml");
		large.createPhysicsWorld();
		// hauteur / largeur = 1/2 : la carte de 50 de large tient sur 25
		assertFalse(Float.isNaN(large.hauteurTerrain(20)));
		// x = 30 lies past the 25 units the terrain covers, so the height is NaN.
		assertTrue(Float.isNaN(large.hauteurTerrain(30)));
		assertTrue(JeuDeTest.solide(12.1f, large.hauteurTerrain(12) - 0.3f));
	}

	@Test
	void uneDecorationIncompleteEstSauteeEtLesAutresTrieesParY() {
		JeuDeTest.nouveauJeu();
		// The middle entry has no width and must be skipped.
		String json = "{\"decals\":[{\"name\":\"ciel\",\"width\":4,\"height\":2,\"filemap\":\"lune_ciel.png\",\"posy\":3},"
				+ "{\"name\":\"sans largeur\",\"height\":2,\"filemap\":\"lune_terre.png\"},"
				+ "{\"name\":\"terre\",\"width\":4,\"height\":2,\"filemap\":\"lune_terre.png\",\"posy\":1}]}";
		SimpleDecal[] decors = JsonLoader.loadDecalsFromJson(new ByteArrayInputStream(json.getBytes()));
		assertEquals(2, decors.length);
		// The remaining decals are ordered by posy ascending: "terre" (1) comes before "ciel" (3).
		assertEquals(1, decors[0].getY());
		assertEquals(3, decors[1].getY());
	}
}
