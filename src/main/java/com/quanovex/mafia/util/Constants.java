/*
 * Gathers the game's shared constants and enums: tile sizes, an animation delay, argument key
 * strings, day and night tint colors, and enums for votes, roles, alignments, events, audiences
 * and buildings. Archetype and Building both implement ImageComponent, so code that needs only a
 * drawable id can take either. Each of their constants stores Android resource ids given to its
 * constructor and read back through getters. Event fills stored format templates through
 * String.format, and Archetype builds its own ArchetypeDialog. The class is abstract and has only
 * static members and nested types.
 */
package com.quanovex.mafia.util;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.quanovex.mafia.R;
import com.quanovex.mafia.dialog.ArchetypeDialog;

import org.andengine.util.color.Color;

public abstract class Constants {
    /*
     * Sizes
     */
    public static final int SIZE_LARGE = 144;
    public static final int SIZE_NORMAL = 96;
    public static final int SIZE_SMALL = 48;
    
    /*
     * Animation delays
     */
    public static final long BUILDING_ANIM = 300;
    
    /*
     * Argument Keys
     */
    public static String ARGUMENT_KEY = "arguments";
    
    /**
     * These keys are static but not final, so they are not compile-time constants and cannot be
     * used as switch case labels.
     */
    public static String INVITE_KEY = "invite";
    public static String PLAYER_KEY = "player";
    public static String COMPLETE_KEY = "complete";
    
    public static String ACTIVE_KEY = "active";
    /**
     * The key text contains a space, so lookups go through this field rather than a retyped
     * literal.
     */
    public static String GAME_KEY = "game id";
    
    /*
     * Scene colors
     */
    public static final Color NIGHT_COLOR = new Color(.45098f, .44706f, .54902f);
    /**
     * Components are red, green and blue floats in the 0 to 1 range that AndEngine's Color uses;
     * each field holds one static instance.
     */
    public static final Color DAY_COLOR = new Color(.99216f, .76078f, .47059f);
    
    public enum Action {
        MAFIA_VOTE,
        DOCTOR_VOTE,
        COP_VOTE,
        DAY_VOTE,
        CREEPER_VOTE,
        SNIPER_VOTE,
        FRAMER_VOTE,
        KAMIZAKE_VOTE,
        TOASTER_VOTE
    }
    
    public interface ImageComponent {
        public int getImage();
    }
    
    /**
     * Constructor arguments are, in order: main icon, purchase icon, an int sprite value, and name
     * and description string ids; the sprite value is a plain number, not an R reference.
     */
    public enum Archetype implements ImageComponent {
        MAFIA(R.drawable.ic_mafia, R.drawable.ic_mafia_purchase, 10, R.string.mafia_name,
                R.string.mafia_description),
        VILLAGER(R.drawable.ic_villager, R.drawable.ic_villager_purchase,  13,
                R.string.villager_name, R.string.villager_description),
        COP(R.drawable.ic_cop, R.drawable.ic_cop_purchase, 1, R.string.cop_name,
                R.string.cop_description),
        DOCTOR(R.drawable.ic_doctor, R.drawable.ic_doctor_purchase, 4, R.string.doctor_name,
                R.string.doctor_description),
        SNIPER(R.drawable.ic_sniper, R.drawable.ic_sniper_purchase, 11, R.string.sniper_name,
                R.string.sniper_description),
        GRANNY(R.drawable.ic_granny, R.drawable.ic_granny_purchase,8, R.string.granny_name,
                R.string.granny_description),
        FOOL(R.drawable.ic_fool, R.drawable.ic_fool_purchase, 5, R.string.fool_name,
                R.string.fool_description),
        CREEPER(R.drawable.ic_creeper, R.drawable.ic_creeper_purchase, 2, R.string.creeper_name,
                R.string.creeper_description),
        BULLETPROOF(R.drawable.ic_bulletproof, R.drawable.ic_bulletproof_purchase, 0,
                R.string.bulletproof_name, R.string.bulletproof_description),
        GODFATHER(R.drawable.ic_godfather, R.drawable.ic_godfather_purchase, 7, R.string.godfather_name,
                R.string.godfather_description),
        FRAMER(R.drawable.ic_framer, R.drawable.ic_framer_purchase, 6, R.string.framer_name,
                R.string.framer_description),
        KAMIKAZE(R.drawable.ic_kamikaze, R.drawable.ic_kamikaze_purchase, 9, R.string.kamikaze_name,
                R.string.kamikaze_description),
        TOASTER(R.drawable.ic_toaster, R.drawable.ic_toaster_purchase, 12, R.string.toaster_name,
                R.string.toaster_description);
        
        private int mImageResource;
        private int mPurchaseResource;
        private int mSpriteResource;
        
        /**
         * Name and description are string resource ids with no getters; only getDialog reads them.
         */
        private int mName;
        private int mDescription;
        
        private Archetype(int image, int purchaseImage, int spriteImage, int name, int description) {
            this.mImageResource = image;
            this.mPurchaseResource = purchaseImage;
            this.mSpriteResource = spriteImage;
            this.mName = name;
            this.mDescription = description;
        }
        
        /**
         * Makes a new ArchetypeDialog on every call, sets the caller's listener and fills it with
         * this role's icon, name and description plus the caller's max and count; showing the
         * returned fragment is left to the caller.
         */
        public DialogFragment getDialog(ArchetypeDialog.ArchetypeConfirmListener listener,
                int max, int count) {
            ArchetypeDialog dialog = new ArchetypeDialog();
            dialog.setConfirmListener(listener);
            dialog.setContentData(mImageResource, mName, mDescription, max, count);
            return dialog;
        }

        @Override
        public int getImage() {
            return mImageResource;
        }
        
        public int getPurchaseResource() {
            return mPurchaseResource;
        }
        
        /**
         * Returns the third constructor value, e.g. 10 for MAFIA and 0 for BULLETPROOF.
         */
        public int getSpriteResource() {
            return mSpriteResource;
        }
        
    }
    
    /**
     * Lists all 13 Archetype names in the same order, then FARMER, so ordinal() agrees between the
     * two enums for each shared name; FARMER has no Archetype.
     */
    public enum ArchetypeIds {
        MAFIA, VILLAGER, COP, DOCTOR, SNIPER, GRANNY, FOOL, CREEPER, BULLETPROOF, GODFATHER,
        FRAMER, KAMIKAZE, TOASTER, FARMER
    }
    
    //The player's faction
    public enum Alignment { 
        /**
         * toString returns the constructor label, so VILLAGE prints as "Village" while name()
         * still gives "VILLAGE".
         */
        MAFIA ("Mafia"), VILLAGE ("Village"), FOOL ("Fool");
        
        String mReadable;
        
        private Alignment (String name) {
            mReadable = name;
        }
        
        @Override
        public String toString() {
            return this.mReadable;
        }
    }
    
    //A way to differentiate events
    public enum Event {
        /**
         * Each %s is filled in order by getMessage, so callers pass one argument per placeholder:
         * MAFIA_KILL with "X" and "Cop" gives "X, the Cop, was killed by the Mafia." Too few
         * arguments make String.format throw MissingFormatArgumentException; extras are ignored.
         */
        MAFIA_KILL ("%s, the %s, was killed by the Mafia."),
        GRANNY_KILL ("%s, the %s, was killed by Granny."),
        GRANNY_SAVE ("deprecated"),
        DOCTOR_SAVE ("%s was saved by the Doctor."),
        DOCTOR_VISIT ("%s was visited by the Doctor."),
        COP_CHECK ("The police investigated the residence of %s."),
        COP_LEARN ("You've learned that %s is %s"),
        LYNCH_KILL ("%s, the %s, has been executed for the crimes (s)he surely committed."),
        CREEPER_LEARN("While stalking %s you noticed (s)he was visited by %s"),
        SIMPLE_VISIT ("%s visted Granny."),
        BULLETPROOF_SAVE ("The bulletproof was saved by his/her vest!"),
        SNIPER_KILL ("%s, the %s, has been sniped!"),
        KAMIKAZI_KILL ("%s, the %s, was blown up by the Kamizake!"),
        FACTION_WIN ("The %s has won the game!"),
        SECRIT ("EMPTY"),
        TOASTER_KILL("%s, the %s, was toasted."),
        TOASTER_VISIT("You found a yummy piece of toast!");
        
        private String mMessage;
        
        private Event (String msg) {
            mMessage = msg;
        }
        
        /**
         * Logs the constant's name and then each argument at debug level under tag "Mafia" before
         * formatting; every argument is cast to String for that log, so a non-String argument
         * throws ClassCastException.
         */
        public String getMessage(Object... objects) {
            Log.d("Mafia", this.toString());
            for (Object o : objects) {
                Log.d("Mafia", (String) o);
            }
            return String.format(mMessage, objects);
        }
    }
    
    //A way of separating action checking types
    public enum Audience {
        EVERYONE, MAFIA, COP;
    }
    
    /**
     * Constructor order is title, message, image; getMessage here returns a string resource id,
     * unlike Event.getMessage, which returns formatted text.
     */
    public enum Building implements ImageComponent {
        TOWN_HALL (R.string.town_hall_title, R.string.town_hall_description, R.drawable.ic_townhall),
        LIBRARY (R.string.library_title, R.string.library_description, R.drawable.ic_library),
        COURTHOUSE (R.string.courthouse_title, R.string.courthouse_description, R.drawable.ic_courthouse),
        HOME (R.string.house_title, R.string.house_description, R.drawable.ic_house),
        HOSPITAL (R.string.hospital_title, R.string.hospital_description, R.drawable.ic_hospital),
        SHERIFF_OFFICE (R.string.sheriff_office_title, R.string.sheriff_office_description, R.drawable.ic_sheriff_office),
        MAFIA_HOME (R.string.mafia_house_title, R.string.mafia_house_description, R.drawable.ic_mafia_house),
        SNIPER_HOME (R.string.sniper_house_title, R.string.sniper_house_description, R.drawable.ic_sniper_house),
        CREEPER_HOME (R.string.creeper_house_title, R.string.creeper_house_description, R.drawable.ic_creeperhouse),
        FRAMER_HOME (R.string.framer_house_title, R.string.framer_house_description, R.drawable.ic_framerhouse),
        GODFATHER_HOME (R.string.godfather_house_title, R.string.godfather_house_description, R.drawable.ic_godfatherhouse),
        KAMIKAZE_HOME (R.string.kamikaze_house_title, R.string.kamikaze_house_description, R.drawable.ic_kamikaze_house),
        DEAD_HOME (R.string.vacant_house_title, R.string.vacant_house_description, R.drawable.ic_house_dead);
        
        private int mTitleResource;
        private int mMessageResource;
        private int mImageResource;
        
        private Building(int title, int message, int resource) {
            this.mTitleResource = title;
            this.mMessageResource = message;
            this.mImageResource = resource;
        }
        
        public int getTitle() { return this.mTitleResource; }
        public int getMessage() { return this.mMessageResource; }
        @Override
        public int getImage() { return this.mImageResource; }
    }
    
    
}
