/*
 * Coin packs that can be bought, each carrying the number of coins it grants.
 */
package com.quanovex.mafia;

public enum Purchase {
    mafia_15_coins(15),
    mafia_50_coins(50),
    mafia_100_coins(100),
    mafia_200_coins(200);

    private int coins;
    private Purchase(int coins) {
        this.coins = coins;
    }

    public int getCoins() {
        return coins;
    }
}
