package com.galmeto;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.RemoteInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.galmeto.ObjectLoader.DataManager;
import com.galmeto.elements.GameElement;
import com.galmeto.weapons.Rocket;

import java.util.ArrayList;

public class StressTest  implements ApplicationListener{

	private static final float FRAMERATE=0.025f;
	
	/* En developpement: client le developpeur , config code ICI*/	
		
		private static RemoteInput remoteControl=null;
	//-----------------------------------------------------------
	
	protected NiakCamera myCamera;
	protected StressEvent currentIHM;
	protected Level currentLevel;
	protected ArrayList<Team> myTeams=new ArrayList<Team>();
	private Box2DDebugRenderer debugRenderer;
	
	
	@Override
	public void create() {
		debugRenderer=new Box2DDebugRenderer();
	
		DataManager.initTextureManager();
		
		/* En developpement: client le developpeur: si != android*/
			if (Gdx.app.getType() != Application.ApplicationType.Android){
				remoteControl=new RemoteInput(21594);
				/* WARNING !!  remoteControl.setInputProcessor(currentIHM); doit etre actualise pour que RemoteInput connaisse le stage*/
			}
		//-----------------------------------------------------------
		/**************************************/
		myCamera=new NiakCamera(45, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		currentIHM=new StressEvent(myCamera);
		Gdx.input.setInputProcessor(currentIHM);
		/* En developpement: client le developpeur: si != android*/
			if (Gdx.app.getType() != Application.ApplicationType.Android){
				remoteControl.setInputProcessor(currentIHM);
			}
		//-----------------------------------------------------------
		currentLevel=new Level("levels/valleys/map.xml");
		currentLevel.createPhysicsWorld();
		
		myTeams.add(new Team(12345, "Bastien", "PlayerDecal", "persoSkin.json", Color.BLUE, 5));
		myTeams.add(new Team(50981, "Clement", "PlayerDecal1", "persoSkin1.json", Color.RED, 5));

	
		currentLevel.setTeams(myTeams);
		
	}

	
	@Override
	public void resize(int width, int height) {
		
	}

	boolean debug=true;
	
	@Override
	public void render() {
		
		currentLevel.updateWorld(FRAMERATE); 		
			
			
		myCamera.renderWorld(currentLevel);
		currentIHM.draw();
		if (debug) debugRenderer.render(GameElement.world, myCamera.combined);
	}

	
	@Override
	public void pause() {
		
	}

	
	@Override
	public void resume() {
	
	}

	@Override
	public void dispose() {
		debugRenderer.dispose();
		currentIHM.font.dispose();
		currentIHM.dispose();
		currentIHM.getBatch().dispose();
	}
	
	public class StressEvent extends Stage 
			{
		protected static final char EVENT_TOUCH_DOWN=0;
		protected static final char EVENT_TOUCH_DRAGGED=1;
		protected static final char EVENT_TOUCH_UP=2;
		protected static final char EVENT_CLICK=3;
		protected static final char EVENT_UNCLICK=4;
		protected static final char EVENT_TOUCH_HANDLED=5;
		protected static final char EVENT_TOUCH_SLIDING=6;
		protected static final char EVENT_TOUCH_NOTHING=7;

		public boolean[] keyPressed=new boolean[256];
			
		public BitmapFont font;
		public NiakCamera myCamera;
		
		public boolean menuWeapons=false;
		public boolean menuPause=false, menuGame=false;
		protected Vector2[] fingerCoord={new Vector2(0,0) , new Vector2(0,0), new Vector2(0,0), new Vector2(0,0), new Vector2(0,0)};
		protected Vector2[] pixelsCoord={new Vector2(0,0) , new Vector2(0,0), new Vector2(0,0), new Vector2(0,0), new Vector2(0,0)};
		public char[] eventFingers=new char[5];
		public int tmpValue;
		public Vector2 testMousePoint=new Vector2();
		protected boolean[] activeControllers={false,true,false,false,false};
		
		
	
		public StressEvent(NiakCamera camera) {
			super(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), new SpriteBatch());
			
			myCamera=camera;
			font=new BitmapFont();
			font.setColor(Color.RED);
		}
		
		
		public void processInputs(){
			synchronized(eventFingers){
				for(tmpValue=0; tmpValue<5; tmpValue++){
					switch (eventFingers[tmpValue]){
						case EVENT_CLICK :	
							eventFingers[tmpValue]=EVENT_TOUCH_HANDLED;			
							break;
						case EVENT_TOUCH_UP :	
							eventFingers[tmpValue]=EVENT_TOUCH_NOTHING;
					}
				}
			}
			
		}

		
		
		
		@Override
		public void draw(){
			getBatch().begin();
			font.draw(getBatch(), "fps: "+Gdx.graphics.getFramesPerSecond(), 0, 20);
			getBatch().end();

		 }

		
		@Override
		public boolean keyDown(int keycode) {
			keyPressed[keycode]=true;	
			
			return false; 
		}

		
		@Override
		public boolean keyUp(int keycode) {
			keyPressed[keycode]=false;
			return false; 
		}

		
		@Override
		public boolean keyTyped(char character) { 
			return false; 
		}

		boolean isSliding=false;
		
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			
			if (eventFingers[pointer]==EVENT_TOUCH_UP ){
				eventFingers[pointer]=EVENT_UNCLICK;
			}
			else if (eventFingers[pointer]!=EVENT_CLICK ){
				eventFingers[pointer]=EVENT_TOUCH_DOWN;
			}
				
				pixelsCoord[pointer].set(x, y);
				myCamera.getWorldCoordinates(fingerCoord[pointer].set(x, y));
				isSliding= (button==Input.Buttons.RIGHT);
			
			
			return false; 
		}

			
		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			eventFingers[pointer]=EVENT_TOUCH_DRAGGED;
			pixelsCoord[pointer].set(x, y);
			if (isSliding ){
				myCamera.getWorldCoordinates(testMousePoint.set(x, y));
				myCamera.moveTo(testMousePoint.x, testMousePoint.y, 0);
			}
			return false;
		}

		@Override
		public boolean mouseMoved(int x, int y) { 
			return false; 
		}
		
		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			if (eventFingers[pointer]==EVENT_TOUCH_DOWN ){
				eventFingers[pointer]=EVENT_CLICK;
			}
			else
				eventFingers[pointer]=EVENT_TOUCH_UP;
			pixelsCoord[pointer].set(x, y);
			/* En developpement: client le developpeur joue un test*/
				
				if (! isSliding){
					new Rocket(myTeams.get(0).listOfPlayers.get(0), fingerCoord[pointer].x, fingerCoord[pointer].y, 0, 0, 1.5f);
				}
				
			//-----------------------------------------------------------		
		
			
			
			return false; 
		}

		@Override
		public boolean scrolled(float amountX, float amount) {
			myCamera.impulse(0, 0, amount);
			
			return false; 
		}

			}



}
