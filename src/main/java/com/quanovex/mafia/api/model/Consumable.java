/*
 * An Unlock that also carries a package-private Quantity count.
 */
package com.quanovex.mafia.api.model;

public class Consumable extends Unlock {
	int Quantity;
	
}
