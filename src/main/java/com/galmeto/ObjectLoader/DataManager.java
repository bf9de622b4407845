/*
 * Static wrapper around a single libGDX AssetManager that loads textures and skins on demand.
 * initTextureManager must run before any other method, because they all use myAssetManager.
 */
package com.galmeto.ObjectLoader;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class DataManager {
	protected static AssetManager myAssetManager;

	private DataManager() {}

	public static final void initTextureManager() {
		myAssetManager = new AssetManager();
	}

	public static final void loadTexture(String lFileName) {
		loadTexture(lFileName, false);
	}
	
	public static final void loadTexture(String lFileName, boolean async) {
		if (!myAssetManager.isLoaded(lFileName)) {
			myAssetManager.load(lFileName, Texture.class);
			if (!async)
				myAssetManager.finishLoading();
		}
	}
	public static final void loadSkin(String lFileName) {
		loadSkin(lFileName,false);
	}
	public static final void loadSkin(String lFileName, boolean async) {
		if (!myAssetManager.isLoaded(lFileName)) {
			myAssetManager.load(lFileName, Skin.class);
			if (!async)
				myAssetManager.finishLoading();
		}
	}
	public static final void waitForLoadedData(){
		 myAssetManager.finishLoading();
		} 
	
	public static final Texture getTexture(String path){
		Texture t = null;
		
		// A texture that is not yet loaded is loaded synchronously. If loading fails,
		// weapons/undefined.png is returned in its place.
		if(!myAssetManager.isLoaded(path)){
			try{
				DataManager.loadTexture(path, false);
				t = myAssetManager.get(path, Texture.class);						
			} catch (GdxRuntimeException ex){
				//pour éviter les plantages, on associera la texture du cube aux élément manquants
				t = getTexture("weapons/undefined.png");
			}
		}else{
			t = myAssetManager.get(path, Texture.class);			
		}
		// The linear filter is set again on every call, including for cached textures.
		t.setFilter(
				Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);	
	
		return t;
	}
	
	public static final Skin getSkin(String path){
		
		if(!myAssetManager.isLoaded(path)){
			DataManager.loadSkin(path, false);
		}
		return myAssetManager.get(path, Skin.class);

	}
}
