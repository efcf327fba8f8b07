/*
 * Lists purchasable unlocks, each with an integer cost. Static lookups map a product to the role
 * it unlocks or to the drawable resource IDs for its costume's face, shirt and accessory. -1 or
 * null is returned when a product has no such mapping.
 */
package com.quanovex.mafia.api.model;

import com.quanovex.mafia.R;
import com.quanovex.mafia.util.Constants;

public enum ProductID
{
    /**
     * Costs range from 15 down to 5, and unlock_share holds -10, the only negative cost.
     */
    unlock_role_chance(15),
    unlock_create_game(15),
    unlock_role_bullet_proof(10),
    unlock_role_godfather(10),
    unlock_role_framer(10),
    unlock_role_kamikaze(10),
    unlock_role_toaster(10),
    unlock_costume_mafia(5),
    unlock_costume_villager(5),
    unlock_costume_police(5),
    unlock_costume_doctor(5),
    unlock_costume_sniper(5),
    unlock_costume_granny(5),
    unlock_costume_fool(5),
    unlock_costume_creeper(5),
    unlock_costume_bulletproof(5),
    unlock_costume_godfather(5),
    unlock_costume_framer(5),
    unlock_costume_kamikaze(5),
    unlock_costume_toaster(5),
    unlock_costume_farmer(5),
    unlock_share(-10)
    ;
    
    private int cost;
    
    ProductID(int cost)
    {
        this.cost = cost;
    }
    
    public int getCost()
    {
        return cost;
    }
    
    public static Constants.Archetype getRoleForProduct(ProductID product)
    {
        // Only the five unlock_role_ constants other than unlock_role_chance map to a role; every
        // other product returns null.
        Constants.Archetype role = null;
        
        switch (product)
        {
            case unlock_role_bullet_proof:
                role = Constants.Archetype.BULLETPROOF;
                break;
            case unlock_role_godfather:
                role = Constants.Archetype.GODFATHER;
                break;
            case unlock_role_framer:
                role = Constants.Archetype.FRAMER;
                break;
            case unlock_role_kamikaze:
                role = Constants.Archetype.KAMIKAZE;
                break;
            case unlock_role_toaster:
                role = Constants.Archetype.TOASTER;
                break;
        }
        
        return role;
    }
    
    public static Integer getFaceId(ProductID product)
    {
        // Every costume product maps to a hair drawable, and non-costume products return -1. The
        // int is autoboxed, so the result is never null.
        int faceId = -1;
        
        switch(product)
        {
            case unlock_costume_mafia:
                faceId = R.drawable.hair_11;
                break;
            case unlock_costume_villager:
                faceId = R.drawable.hair_14;
                break;
            case unlock_costume_police:
                faceId = R.drawable.hair_13;
                break;
            case unlock_costume_doctor:
                faceId = R.drawable.hair_16;
                break;
            case unlock_costume_sniper:
                faceId = R.drawable.hair_12;
                break;
            case unlock_costume_granny:
                faceId = R.drawable.hair_8;
                break;
            case unlock_costume_fool:
                faceId = R.drawable.hair_10;
                break;
            case unlock_costume_creeper:
                faceId = R.drawable.hair_18;
                break;
            case unlock_costume_bulletproof:
                faceId = R.drawable.hair_20;
                break;
            case unlock_costume_godfather:
                faceId = R.drawable.hair_17;
                break;
            case unlock_costume_framer:
                faceId = R.drawable.hair_19;
                break;
            case unlock_costume_kamikaze:
                faceId = R.drawable.hair_22;
                break;
            case unlock_costume_toaster:
                faceId = R.drawable.hair_21;
                break;
            case unlock_costume_farmer:
                faceId = R.drawable.hair_15;
                break;
        }
        
        return faceId;
    }

	public static Integer getShirtId(ProductID product)
	{
		// Costumes without a case here, and every non-costume product, return -1.
		int shirtId = -1;

		switch(product)
		{
			case unlock_costume_mafia:
				shirtId = R.drawable.shirt_15;
				break;
			case unlock_costume_villager:
				shirtId = R.drawable.shirt_9;
				break;
			case unlock_costume_police:
				shirtId = R.drawable.shirt_11;
				break;
			case unlock_costume_doctor:
				shirtId = R.drawable.shirt_12;
				break;
			case unlock_costume_sniper:
				shirtId = R.drawable.shirt_10;
				break;
			case unlock_costume_granny:
				shirtId = R.drawable.shirt_13;
				break;
			case unlock_costume_fool:
				shirtId = R.drawable.shirt_16;
				break;
			case unlock_costume_creeper:
				shirtId = R.drawable.shirt_19;
				break;
			case unlock_costume_bulletproof:
				shirtId = R.drawable.shirt_18;
				break;
			case unlock_costume_godfather:
				shirtId = R.drawable.shirt_17;
				break;
			case unlock_costume_framer:
				shirtId = R.drawable.shirt_20;
				break;
			case unlock_costume_toaster:
				shirtId = R.drawable.shirt_21;
				break;
			case unlock_costume_farmer:
				shirtId = R.drawable.shirt_14;
				break;
		}

		return shirtId;
	}

	public static Integer getAccessoryId(ProductID product)
	{
		// Only nine costumes map to an accessory drawable; the others and all non-costume products
		// return -1.
		int accessoryId = -1;

		switch(product)
		{
			case unlock_costume_mafia:
				accessoryId = R.drawable.accessory_7;
				break;
			case unlock_costume_villager:
				accessoryId = R.drawable.accessory_1;
				break;
			case unlock_costume_sniper:
				accessoryId = R.drawable.accessory_6;
				break;
			case unlock_costume_granny:
				accessoryId = R.drawable.accessory_8;
				break;
			case unlock_costume_creeper:
				accessoryId = R.drawable.accessory_10;
				break;
			case unlock_costume_framer:
				accessoryId = R.drawable.accessory_11;
				break;
			case unlock_costume_kamikaze:
				accessoryId = R.drawable.accessory_12;
				break;
			case unlock_costume_toaster:
				accessoryId = R.drawable.accessory_9;
				break;
			case unlock_costume_farmer:
				accessoryId = R.drawable.accessory_5;
				break;
		}

		return accessoryId;
	}
}
