/*
 * Holds one player's archetype, death and winner flags and account ID, read by GameModel.
 */
package com.quanovex.mafia.api.model;

public class ParticipantModel extends ErrorModel
{
	int Arch;
	boolean Dead;
	long ID;
	
	private boolean Winner;

	
	public int getArch()
	{
		return Arch;
	}
	
	public boolean isDead()
	{
		return Dead;
	}
	
	public long getId()
	{
		return ID;
	}
	
	public boolean isWinner()
	{
		return Winner;
	}
}
