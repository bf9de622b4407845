/*
 * Builds SimpleDecal objects from JSON whose "decals" array describes images with a size,
 * position, rotation and scale. loadDecalsFromJson keeps each entry at its JSON coordinates and
 * sorts the array by y. chargerScene rescales every entry against a named reference plane, remaps
 * its axes and sorts the list by z. Both look for images under levels/maps/ and log JSON errors
 * rather than throwing them.
 */
package com.galmeto.ObjectLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.galmeto.elements.SimpleDecal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Classe utilitaire servant à charger des SimpleDecal depuis un JSONObject
 */
public class JsonLoader {

	/**
	 * Charge les SimpleDecals associées au flux InputStream passé en paramètre et les place dans un tableau
	 * @param inputStream doit représenter des données au format JSON
	 * @return un tableau de SimpleDecal, ou un tableau vide en cas d'erreur
	 */
	public static SimpleDecal[] loadDecalsFromJson(InputStream inputStream) {
		 SimpleDecal[] decals = null;
		 JSONObject json=null;
		 
		 //récupération du fichier Json à partir du InputStream
		 try {
			// A malformed stream ends the method here with an empty array after logging.
			json = new JSONObject(new JSONTokener(inputStream)); 
		} catch (JSONException e) {
			//notifier l'erreur
			e.printStackTrace();
			Gdx.app.error("DecalsJsonLoader", "Error invalid json stream");
			//inutile d'aller plus loin
			return  new SimpleDecal[0];
		}	
	 	 		  
	    // optJSONArray gives null when the key is absent, and that case leads to the empty array
	    // below.
	    JSONArray decalArray = json.optJSONArray("decals"); 
	    
	    //s'il n'y a pas de décor, le tableau retourné reste vide
	    if(null != decalArray && decalArray.length() > 0){
	    	 	//Puisque le tableau existe je dimentionne mon tableau de décor pour le retour de la fonction
	    		decals = new SimpleDecal[decalArray.length()];
	    
	    		//chaque élément est un décor (1 image + x,y,z,rx,ry,rz,sx,sy)
	    		for (int i = 0, n = decalArray.length(); i < n; i++) {
	    			try{
	    				JSONObject object = decalArray.getJSONObject(i);

	    					if (object != null) {
	    				 
	    						//récupération des paramètres
	    						String name 		= object.getString("name");
	    						// name, width, height and filemap are required: a missing one
	    						// throws a JSONException, which is caught below for this entry
	    						// alone. Position and rotation default to 0, and scale defaults to
	    						// 1.
	    						double w 			= object.getDouble("width");
	    						double h 			= object.getDouble("height");
	    						String filemap 		= object.getString("filemap");
	    						double posX			= object.optDouble("posx", 0);
	    						double posY			= object.optDouble("posy", 0);
	    						double posZ			= object.optDouble("posz", 0);
	    						double rotX 		= object.optDouble("rotx", 0);
	    						double rotY 		= object.optDouble("roty", 0);	
	    						double rotZ 		= object.optDouble("rotz", 0);
	    						double scalX 		= object.optDouble("scax", 1);
	    						double scalY 		= object.optDouble("scay", 1);
                                                       
	    						//récupération de la texture corrspondante dans la map de textures : texture mise en cache, pas grave d'y accéder souvent
	    						Texture texture = DataManager.getTexture("levels/maps/"+filemap);

	    						//initialisation de la région d'image d'après ses dimensions
	    						TextureRegion textureRegion = new TextureRegion(texture);
                      
	    						//création d'une SimpleDecal
	    						decals[i] = new SimpleDecal(
	    								name,
	    								(float)w,
	    								(float)h,    								
	    								(float)posX,
	    								(float)posY,
	    								(float)posZ,
	    								(float)scalX,
	    								(float)scalY,
	    								(float)rotX,
	    								(float)rotY,
	    								(float)rotZ,
	    								textureRegion); 			    				   					
	    					}
	    			}
	    			catch(JSONException j)
	    			{
		    			j.printStackTrace();
		    			// The failing entry is logged and the loop goes on with the next index.
		    			Gdx.app.error("DecalsJsonLoader", "Error while loading decal #" + i + " from json");
		        		continue;
	    			}
	    		}
	    	}
	    	if (decals == null)
	    		decals = new SimpleDecal[0];
	    	// Entries skipped above leave null slots, which are dropped before sorting.
	    	decals = Arrays.stream(decals).filter(Objects::nonNull).toArray(SimpleDecal[]::new);
	    
	    	// Decals come back ordered by ascending y.
	    	Arrays.sort(decals, new Comparator<SimpleDecal>() {
				@Override
				public int compare(SimpleDecal obj1, SimpleDecal obj2) {	
					float f1 = obj1.getY();
					float f2 = obj2.getY();
					return (f1<f2) ? -1 : (f1>f2) ? 1 : 0;
				}
			});
	    	    
	    return decals;
	}

	/**
	 * Crée une liste de SimpleDecal à partir d'un fichier JSON.
	 * @param fichierDecors  le nom du fichier json (avec chemin d'accès)
	 * @param nomPlan le nom du plan de référence avec lequel calibrer la map (sans chemin d'accès)
	 * @param largeurPlan la taille du plan de référence dans le modèle
	 * @param ecrasementZ facteur d'écrasement en profondeur
	 * @return la liste, éventuellement vide, des SimpleDecal décrits par le fichier, à placer dans le modèle global
	 */
	public static ArrayList<SimpleDecal> chargerScene(String fichierDecors, String nomPlan, float largeurPlan, float ecrasementZ) {
		ArrayList<SimpleDecal> liste = new ArrayList<SimpleDecal>();

		//chargement du fichier
		JSONObject json = null;
		try {
			json = new JSONObject(Gdx.files.internal(fichierDecors).readString("UTF-8")); 

			//récupère l'array "decal"
			JSONArray decalArray = json.getJSONArray("decals");

			//cherche le plan de référence dans l'array
			JSONObject planDeReference = null;
			// The loop does not stop at the first match, so if several entries share nomPlan, the
			// last one becomes the reference.
			for (int i=0; i<decalArray.length(); i++) {
				if (nomPlan.equals(decalArray.getJSONObject(i).getString("name")))
					planDeReference = decalArray.getJSONObject(i);
			}
			if (null == planDeReference)
				throw new JSONException("plan "+nomPlan+" absent de "+fichierDecors);

			//récupère les infos du plan de référence
			double largeurDeReference = planDeReference.getDouble("width")*planDeReference.optDouble("scax", 1);

			//rapport de la largeur de référence avec la taille théorique
			double multiplicateur = largeurPlan / largeurDeReference;

			//coin gauche du plan de référence
			double arriereX = planDeReference.optDouble("posx", 0) - largeurDeReference/2;
			// arriereX and arriereZ are the left and lower edges of the scaled reference plane;
			// each object's origin is moved to that corner.
			double arriereZ = planDeReference.optDouble("posz", 0) - planDeReference.getDouble("height")*planDeReference.optDouble("scay", 1)/2;
			double arriereY = planDeReference.optDouble("posy", 0);

			//pour chaque objet de l'array, sauf le plan de référence...
			for (int i=0; i<decalArray.length(); i++) {
				JSONObject objet = decalArray.getJSONObject(i);
				// Identity comparison works because getJSONObject returns the same object that is
				// stored in the array.
				if (objet == planDeReference)
					continue;

				//récupère les propriétés de l'objet pour les redimensionner et redéfinir son origine
				double largeur = objet.getDouble("width")*objet.optDouble("scax", 1)*multiplicateur;
				double hauteur = objet.getDouble("height")*objet.optDouble("scay", 1)*multiplicateur;
				//redéfinit l'origine depuis le coin gauche du plan de référence
				Vector3 position = new Vector3((float)((objet.optDouble("posx", 0)-arriereX)*multiplicateur),
											  (float)((objet.optDouble("posz", 0)-arriereZ)*multiplicateur),
											  (float)(-(objet.optDouble("posy", 0)-arriereY)*multiplicateur*ecrasementZ));

				//ajoute la décoration à la liste
				liste.add(new SimpleDecal("levels/maps/"+objet.getString("filemap"),
						position,
						new Vector2((float)largeur, (float)hauteur)));
			}

			//étend les décors situés le plus en arrière (plus petit z)
			float avant = Float.MAX_VALUE;
			for (SimpleDecal d : liste) { 
				// avant ends as the smallest z, the rearmost layer; with an empty list it stays
				// Float.MAX_VALUE and nothing is extended.
				avant = Math.min(avant, d.z);
			}
			for (SimpleDecal d : liste) {
				// The 0.01 tolerance extends every decal on that rearmost layer, not only one
				// exact minimum.
				if (d.z < avant+0.01f)
					d.etendre(3);
			}
		} catch (JSONException je) {
    			// On a JSON error, including a missing reference plane, the decals added before it
    			// are kept and still returned, sorted.
    			Gdx.app.error("DecalsJsonLoader", "scene "+fichierDecors+" : "+je.getMessage());
    		}

		//retourne la liste
		Collections.sort(liste, new Comparator<SimpleDecal>() {
			@Override
			public int compare(SimpleDecal decal1, SimpleDecal decal2) {					
				// Ascending z puts the rearmost decals first in the returned list.
				return Float.compare(decal1.z, decal2.z);
			}
		});
		return liste;
	}

}
