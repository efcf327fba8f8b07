/*
 * Participant that GameModel.findParticipant returns for unknown IDs: archetype -1, dead, never a
 * winner.
 */
package com.quanovex.mafia.api.model;

public class InvalidParticipant extends ParticipantModel
{
	@Override
	public int getArch()
	{
		return -1;
	}
	
	@Override
	public boolean isDead()
	{
		return true;
	}
	
	@Override
    public boolean isWinner()
    {
        return false;
    }
}
