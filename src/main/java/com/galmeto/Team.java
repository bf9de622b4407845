package com.galmeto;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.galmeto.elements.AlienEntity;

import java.util.ArrayList;

public class Team {
	protected String name;
	public long teamID;
	public boolean ordinateur=false;
	
	public final Color couleur;
	/** Le joueur possedant le smartphone*/
	public static long mainTeamID=0;
	
	public static ArrayList<Team> listOfTeams=new ArrayList<Team>();
	
	protected int nextPlayer=0;
	public ArrayList<AlienEntity> listOfPlayers=new ArrayList<AlienEntity>();
	
	public static void changeActivPlayer(){
		for (int i=0; i< listOfTeams.size(); i++){
			if (listOfTeams.get(i)==Level.activPlayer.myTeam){
				AlienEntity suivant=null;
				for (int j=1; suivant==null && j<=listOfTeams.size(); j++)
					suivant=listOfTeams.get((i+j)%listOfTeams.size()).getNextPlayer();
				Level.activPlayer=suivant;
				return;
			}
		}
	}
	
	
	public Team(long teamID, String name, String decalName,String persoSkin,  Color c, int nbPlayers) {
		this.name=name;
		couleur=c;
		this.teamID=teamID;
		for (int i=0; i<nbPlayers; i++)
			listOfPlayers.add(new AlienEntity(this, name+" "+(i+1), decalName, persoSkin ,persoSkin.replace("persoSkin", "animFire")));
		listOfTeams.add(this);
	}


	public String getName() {
		return name;
	}


	public int nbAlive(){
		int tot=0;
		for (AlienEntity a : listOfPlayers){
			if (a.isAlive)		tot++;
		}
		return tot;
	}

	public int totalHealth(){
		int tot=0;
		for (AlienEntity a : listOfPlayers){
			if (a.isAlive )		tot+=a.vie;
		}
		return tot;
	}
	
	
	/** Retourne le prochain alien vivant*/
	public AlienEntity getNextPlayer(){
		int steps=listOfPlayers.size();
		
		for (int i=0; i<steps; i++){
			nextPlayer++;
			if (nextPlayer>=steps)	nextPlayer=0;
			AlienEntity nextPl=listOfPlayers.get(nextPlayer); 
			if (nextPl.isAlive)return nextPl; 
		}
		return null;
		
	}

	
	public void drawTeam(DecalBatch decalBatch){
		for (AlienEntity a: listOfPlayers)
		{
			a.draw(decalBatch);
		}
	}
	
}
