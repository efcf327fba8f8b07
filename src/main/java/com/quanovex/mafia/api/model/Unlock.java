/*
 * Holds a single ProductID in a package-visible field and nothing else.
 */
package com.quanovex.mafia.api.model;

public class Unlock {
    ProductID ProductID;
}
