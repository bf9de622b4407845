package com.galmeto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.galmeto.elements.GameElement;

import java.util.ArrayList;

public class NiakCamera extends PerspectiveCamera {

	public static NiakCamera gameCamera;
	
	protected final static  Vector3 origin=new Vector3(),dest=new Vector3(),tmpPos=new Vector3(),movingTo=new Vector3(),velocity=new Vector3();
	protected final static Vector2 tmpPoint=new Vector2();
	
	protected  boolean isTooLow,isTooHigh,isTooLeft,isTooRight;
	protected final ArrayList<GameElement> focusElements=new ArrayList<GameElement>();
	protected final ArrayList<Vector2> previousPos=new ArrayList<Vector2>();
	
	protected static final int borderSize=10;
	
	public static float bestZValue;
	
	protected final Matrix4 vue = new Matrix4();
	
	public NiakCamera(float fieldOfViewY, float viewportWidth,
			float viewportHeight) {
		super(fieldOfViewY, viewportWidth, viewportHeight);
		far=500f;
		gameCamera=this;
	}

	
	public void setViewport(float viewportWidth, float viewportHeight){
		this.fieldOfView=70f/(viewportWidth/viewportHeight);
		this.viewportWidth=viewportWidth;
		this.viewportHeight=viewportHeight;
		update();
	} 
	
	public void impulse(float x, float y, float z){
		movingTo.add(x, y, z);
		update();
	}
	
	public void moveTo(float x, float y, float z){
		elementToGo=null;
		movingTo.set(x, y,z);
	}
	
	public void moveTo(float x, float y){
		moveTo(x, y, movingTo.z);
	}
	
	
	public void setPosition(float x, float y, float z){
		elementToGo=null;
		position.set(x, y, z);
		movingTo.set(position);
	}
	
	
	@Override
	public void update() {
		if(movingTo.z<5){
			movingTo.z=position.z=5;
		}
		
		position.set(movingTo);
		super.update();
		isTooRight=false;
		isTooLeft=false;
		isTooHigh=false;
		isTooLow=false;
		
		//Verification des bornes du monde
		getWorldCoordinates(tmpPoint.set(0, viewportHeight));
		if (tmpPoint.y <0){
			   position.y-=tmpPoint.y;
			   movingTo.y=position.y;
			   isTooLow=true;
		}
		if (tmpPoint.x <0){
			   position.x-=tmpPoint.x;
			   movingTo.x=position.x;
			   isTooLeft=true;
		}
		
		getWorldCoordinates(tmpPoint.set(viewportWidth, 0));
		if (tmpPoint.x >Level.realWidth){
			position.x+=Level.realWidth-tmpPoint.x;
			movingTo.x=position.x;
			isTooRight=true;
		}

		if (isTooLeft && isTooRight)
		{
			movingTo.x=position.x=Level.realWidth/2f;
			float f_ratio=viewportWidth/viewportHeight;
			movingTo.z=position.z=(float) (position.x/((Math.tan(Math.toRadians(fieldOfView/2))*f_ratio))); //Donne l'altitude pour afficher la totalite de la map
		}

		if (isTooLow || isTooHigh || isTooLeft || isTooRight){
			super.update();
		}
		
	}
	
	public void getWorldCoordinates(Vector2 p){
		unproject(origin.set(p.x,p.y,0), 0, 0, viewportWidth, viewportHeight);
		unproject(dest.set(p.x,p.y,1), 0, 0, viewportWidth, viewportHeight);
		// p2: point at distance 1 => f(1)

		float f1=-(origin.z/(dest.z-origin.z)); //Calcul de t pour f(t)=le point entre a et b quand z qui vaut 0
		//dest=T*v+origin : T*v=dest-origin
		p.set(origin.x+f1*(dest.x-origin.x),origin.y+f1*(dest.y-origin.y));
	}
	
	public void getScreenCoordinates(Vector2 p){
		project(origin.set(p.x,p.y,0), 0, 0, viewportWidth, viewportHeight);
		p.set(origin.x, origin.y);
	}

	
	
	
	public void addElementToFocus(GameElement g){
		if (! this.focusElements.contains(g))
		{
			focusElements.add(g);
			previousPos.add(new Vector2(g.getX(), g.getY()));
		}
	}
	

	
	/** Verifie si le point g est affiche a moins pcentWidth/2 a l'ecran */
	public boolean estVisible(Vector2 g, float pcentWidth){
		Vector2 tmpPoint=new Vector2(g);
		getScreenCoordinates(tmpPoint);
		float scrWidth=Gdx.graphics.getWidth();
		float scrHeight=Gdx.graphics.getHeight();
		
		return (tmpPoint.x >(     (pcentWidth)*scrWidth) && tmpPoint.x <( (1-pcentWidth)*scrWidth)  && //Tester si le centre du pixel est sur la surface de l'ecran.
				tmpPoint.y >((     (pcentWidth)*scrHeight)) && tmpPoint.y <((1-pcentWidth)*scrHeight));
	
	}
	
	
	public void clearFocus(){
		focusElements.clear();
		previousPos.clear();
		elementToGo=null;
	}
	
	public void removeElementToFocus(GameElement g){
		int i=focusElements.indexOf(g);
		if (focusElements.remove(g)){
			previousPos.remove(i);
		}
	}
	
	protected boolean insideScreen(GameElement g){
		Vector2 pos=new Vector2(g.getX(), g.getY());
		getScreenCoordinates(pos);
		return insideScreen(pos);
	}
	protected boolean insideScreen(Vector2 pos){
		return 	(pos.x >-borderSize && pos.y >-borderSize && pos.x <Gdx.graphics.getWidth()+borderSize  && pos.y <Gdx.graphics.getHeight()+borderSize);
	}
	
	static Vector2 centerOfScreen=new Vector2(Gdx.graphics.getWidth()/2,Gdx.graphics.getHeight()/2);
	
	
	protected void verifyFollowedElements(){
			GameElement gUnderWatch;
			for (int i=0; i<focusElements.size(); i++)
			{
				gUnderWatch=focusElements.get(i);
				
				//Si l'element est caché et immobile on enleve cet element
				tmpPoint.x=gUnderWatch.getX();
				tmpPoint.y=gUnderWatch.getY();
				getScreenCoordinates(tmpPoint);
				if (! insideScreen(tmpPoint)){
					Vector2 prvPos=previousPos.get(i).cpy();
					prvPos.sub(gUnderWatch.getX(), gUnderWatch.getY());
					if (prvPos.len()<1)
					{
						removeElementToFocus(gUnderWatch);
						i--;
					}
				}
				
			}
	}
	
	protected void goToElement(){
		if (elementToGo ==null) return;
		tmpPos.x=elementToGo.getX();
		tmpPos.y=elementToGo.getY();
		tmpPos.z=bestZValue;
		tmpPos.sub(position);
		
		if (tmpPos.len()<0.5)
		{
			elementToGo=null;
		}
		else{
			tmpPos.scl(0.1f);
			movingTo.set(position).add(tmpPos);
			update();
		}
	}
	/**
	 * Deplace la position pour afficher au mieux tous les elements 
	 * @return false si on ne change pas la position de l'avatar et true si il y a demande de deplacement
	 */
	public boolean placeCamera(){
		verifyFollowedElements();
		
		float speedX=0,speedY=0;
		GameElement gUnderWatch;
		
		if (focusElements.size()==0) return false;
		
		//velocity constante par element
		velocity.set(Vector3.Zero);
		for (int i=0; i<focusElements.size(); i++)
		{
			gUnderWatch=focusElements.get(i);
			tmpPoint.x=gUnderWatch.getX(); 
			tmpPoint.y=gUnderWatch.getY();
			getScreenCoordinates(tmpPoint);
			
			//mesure de la vitesse de deplacement X du joueur
			Vector2 prvPos=previousPos.get(i);
			prvPos.sub(gUnderWatch.getX(), gUnderWatch.getY());
			if (prvPos.x!=0)
			{
				double vit=1;
				float enCentre=centerOfScreen.x;
				double distCentre=(enCentre-tmpPoint.x);
				
				if (Math.abs(distCentre)<enCentre/4 ){
					vit=1;
				}
				else if ((distCentre>0 && prvPos.x>0  ) || (distCentre<0 && prvPos.x<0  )){
					vit=2;
				}
				else vit=0.5;
				
				speedX+=vit;
	
				velocity.x+=-prvPos.x*vit;
			}
			
			//mesure de la vitesse de deplacement Y du joueur
			if (prvPos.y!=0)
			{
				double vit=1,distCentre;
				float enCentre=centerOfScreen.y;
				distCentre=(enCentre-tmpPoint.y);
				
				if (Math.abs(distCentre)<enCentre/3 ){
					vit=1;
				}
				else if ((distCentre>0 && prvPos.y>0  ) || (distCentre<0 && prvPos.y<0  )){
					vit=2;
				}
				else vit=0.5;
				
				speedY+=vit;
				
				velocity.y+=-prvPos.y*vit;
			}
			previousPos.get(i).set(gUnderWatch.getX(), gUnderWatch.getY());
		}
		
		
		//il n'y a pas eu de mouvement : retour false.
		if (speedX==0 && speedY==0 ) return false;
		
		//La velocity z part de l'altitude courante, corrigee ensuite par les axes X ou Y
		velocity.x/=focusElements.size();
		velocity.y/=focusElements.size();
		velocity.z=position.z;
		
		if (focusElements.size()>1){
			float oldZ=0;
			tmpPos.set(Vector3.Zero);
			Vector2 posit1;
			for (int i=0; i<focusElements.size(); i++)
			{
				gUnderWatch=focusElements.get(i);
				posit1=new Vector2();
				posit1.x=gUnderWatch.getX();
				posit1.y=gUnderWatch.getY();
				getScreenCoordinates(posit1);
				for (int j=i+1; j<focusElements.size(); j++){
					gUnderWatch=focusElements.get(j);
					tmpPoint.x=gUnderWatch.getX(); 
					tmpPoint.y=gUnderWatch.getY();
					getScreenCoordinates(tmpPoint);
					if (tmpPos.x<Math.abs(posit1.x-tmpPoint.x))
					{
						tmpPos.x=Math.abs(posit1.x-tmpPoint.x);
					}
					if (tmpPos.y< Math.abs(posit1.y-tmpPoint.y))
					{
						tmpPos.y=Math.abs(posit1.y-tmpPoint.y);
					}
				}
			}
			
			float ratio=viewportWidth/viewportHeight;
			tmpPos.scl(ratio); 
			if ( tmpPos.x>centerOfScreen.x  ){
				velocity.z+=velocity.x;
			}
			if ( tmpPos.y>centerOfScreen.y  ){
				velocity.z+=velocity.y;
			}
		}
		
		tmpPos.set(position);
		tmpPos.z=0;
		movingTo.set(tmpPos.add(velocity));
		
		return true;
	}
	
	protected static float secousse=0;
	protected static float tempsSecousse=0;
	public static void secouer(float intensite){
		secousse=Math.min( 0.5f,Math.max(secousse, intensite));
		
	}
	
	public void renderWorld(Level l){
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glClear(GL20.GL_DEPTH_BITS);
		
		if (secousse>0.003f ){
			float ecartX,ecartY;
			tempsSecousse+=Game.FRAMERATE;
			ecartX=secousse*(float) (0.6*Math.sin(tempsSecousse*71)+0.4*Math.sin(tempsSecousse*113));
			ecartY=secousse*(float) (0.6*Math.sin(tempsSecousse*89 +1)+0.4*Math.sin(tempsSecousse*131 +2 ));
			
			position.add(ecartX, ecartY, 0);
			super.update();
			vue.set(combined);
			position.sub(ecartX, ecartY, 0);
			super.update(); //Attention si la position est fausse Pensez a re-corriger la position.
			secousse*=0.85f;
		}
		else vue.set(combined);
		if (elementToGo!=null)
		{
			goToElement();
		}
		else if (placeCamera())
		{
			update();
		}
		combined.set(vue);
		l.renderWorld();

	}
	
	protected GameElement elementToGo=null;
	
	public void placeCamera(GameElement g){
		elementToGo=g;
		addElementToFocus(g);
	}
}
