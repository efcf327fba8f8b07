/*
 * Maps an integer archetype index to drawing assets. loadSprite and loadSpriteIcon build AndEngine
 * sprites from a texture pack, resourceForId picks an Android drawable id, and loadIcon decodes a
 * drawable into a Bitmap, optionally scaled and layered under an overlay. Indexes become enum
 * constants through values()[index], so a negative or too-large index throws
 * ArrayIndexOutOfBoundsException before any switch runs. loadSprite and loadSpriteIcon read the
 * int against Constants.Archetype, while resourceForId reads it against Constants.ArchetypeIds.
 */
package com.quanovex.mafia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.quanovex.mafia.R;
import com.quanovex.mafia.entity.IconSprite;
import com.quanovex.mafia.entity.archetype.ArchetypeSprite;
import com.quanovex.mafia.texturepacker.SpriteID;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Util to load the icon or appropriate sprite for a given player archetype
 */
public abstract class ArchetypeLoader {

    // ===========================================================
    // Methods
    // ===========================================================

    public static ArchetypeSprite loadSprite(int archetypeId, TexturePackTextureRegionLibrary textureAtlasSourcePack, VertexBufferObjectManager vertexBufferObjectManager, BaseGameActivity baseGameActivity) {
        Constants.Archetype id = Constants.Archetype.values()[archetypeId];

		// Any constant without its own case gets the villager region.
		switch (id) {
        case FOOL:
        	// Each region is requested as 4 columns by 1 row of tiles, from the sheet index named
        	// in SpriteID.
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_FOOL_ID, 4, 1), vertexBufferObjectManager);
        case GRANNY:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_GRANNY_ID, 4, 1), vertexBufferObjectManager);
        case SNIPER:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_SNIPER_ID, 4, 1), vertexBufferObjectManager);
        case MAFIA:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_MAFIA_ID, 4, 1), vertexBufferObjectManager);
        case DOCTOR:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_DOCTOR_ID, 4, 1), vertexBufferObjectManager);
        case COP:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_COP_ID, 4, 1), vertexBufferObjectManager);
        case CREEPER:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_CREEPER_ID, 4, 1), vertexBufferObjectManager); 
        case KAMIKAZE:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_KAMIKAZE_ID, 4, 1), vertexBufferObjectManager);
        case FRAMER:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_FRAMER_ID, 4, 1), vertexBufferObjectManager);
        case BULLETPROOF:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_BULLETPROOF_ID, 4, 1), vertexBufferObjectManager);
        case TOASTER:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_TOASTER_ID, 4, 1), vertexBufferObjectManager);
        case GODFATHER:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREASHEET_GODFATHER_ID, 4, 1), vertexBufferObjectManager);
        default:
        	return new ArchetypeSprite(baseGameActivity, textureAtlasSourcePack.get(SpriteID.SPREADSHEET_VILLAGER_ID, 4, 1), vertexBufferObjectManager);
        }	
	}

	
	/**
	 * Width and height of 0 skip the scaling branch, so the decoded bitmap comes back at its
	 * native size and the overlay id is never read.
	 */
	public static Bitmap loadIcon(Resources resources, int archetypeResource, int archetypeOverlayId) {
		return loadIcon(resources, archetypeResource, 0, 0, archetypeOverlayId);
	}

	public static Bitmap loadIcon(Resources resources, int archetypeResource, int width, int height, int archetypeOverlayId) {
		Bitmap archetypeBitmap = BitmapFactory.decodeResource(resources, archetypeResource);
		// decodeResource returns null when the resource can't be decoded, so the placeholder
		// drawable stands in.
		if (archetypeBitmap == null) {
			archetypeBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_placeholder_image);
		}
		// Sizes are density-independent units converted to pixels and truncated: 48 at density 1.5
		// gives 72, and 45 at 1.33 gives 59, since 59.85 is cut down.
		int actualWidth = (int)(width*resources.getDisplayMetrics().density);
		int actualHeight = (int)(height*resources.getDisplayMetrics().density);
		Bitmap finalImage = archetypeBitmap;
		// Both sizes must be nonzero; if either is 0, the unscaled bitmap is returned.
		if (width != 0 && height != 0) {
			// Overlay id 0 means no overlay, since Android never assigns 0 as a resource id; the
			// base is then scaled with filtering off.
			if (archetypeOverlayId == 0) {
				finalImage = Bitmap.createScaledBitmap(archetypeBitmap, actualWidth, actualHeight, false);
			} else {
				// A blank ARGB_8888 bitmap of the target size becomes the canvas, and base and
				// overlay are both scaled to that size so they line up at the origin.
				finalImage = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
				
				Bitmap archetypeOverlay = BitmapFactory.decodeResource(resources, archetypeOverlayId);
				archetypeOverlay = Bitmap.createScaledBitmap(archetypeOverlay, actualWidth, actualHeight, false);
				
				archetypeBitmap = Bitmap.createScaledBitmap(archetypeBitmap, actualWidth, actualHeight, false);

				Canvas canvas = new Canvas(finalImage);
				canvas.drawBitmap(archetypeBitmap, 0.0f, 0.0f, null);
				// Drawn last, the overlay covers the base wherever it is opaque.
				canvas.drawBitmap(archetypeOverlay, 0.0f, 0.0f, null);
			}
		}
		return finalImage;
	}
	
	/**
	 * locked selects the _purchase variant of each icon.
	 */
	public static int resourceForId(int archetypeId, boolean locked) {

        Constants.ArchetypeIds id = Constants.ArchetypeIds.values()[archetypeId];
		
		switch (id) {
        case FOOL:
            return locked?R.drawable.ic_fool_purchase:R.drawable.ic_fool;
        case GRANNY:
            return locked?R.drawable.ic_granny_purchase:R.drawable.ic_granny;
        case SNIPER:
            return locked?R.drawable.ic_sniper_purchase:R.drawable.ic_sniper;
        case MAFIA:
            return locked?R.drawable.ic_mafia_purchase:R.drawable.ic_mafia;
        case DOCTOR:
            return locked?R.drawable.ic_doctor_purchase:R.drawable.ic_doctor;
        case COP:
            return locked?R.drawable.ic_cop_purchase:R.drawable.ic_cop;
        case CREEPER:
        	return locked?R.drawable.ic_creeper_purchase:R.drawable.ic_creeper;
        case KAMIKAZE:
            return locked?R.drawable.ic_kamikaze_purchase:R.drawable.ic_kamikaze;
        case FRAMER:
            return locked?R.drawable.ic_framer_purchase:R.drawable.ic_framer;
        case BULLETPROOF:
            return locked?R.drawable.ic_bulletproof_purchase:R.drawable.ic_bulletproof;
        case TOASTER:
            return locked?R.drawable.ic_toaster_purchase:R.drawable.ic_toaster;
        case GODFATHER:
            return locked?R.drawable.ic_godfather_purchase:R.drawable.ic_godfather;
        // FARMER returns its purchase icon whatever locked is.
        case FARMER:
            return R.drawable.ic_farmer_purchase;
        // Any constant without a case falls here and gets the villager icons.
        default:
			return locked?R.drawable.ic_villager_purchase:R.drawable.ic_villager;
		}
	}
	
    /**
     * The region comes from the archetype's own getSpriteResource rather than from SpriteID, and
     * the sprite starts at 0,0 with the archetype handed to IconSprite.
     */
    public static IconSprite loadSpriteIcon(int archetypeId,
			TexturePackTextureRegionLibrary textureAtlasSourcePack,
			VertexBufferObjectManager vertexBufferObjectManager) {
        Constants.Archetype archetype = Constants.Archetype.values()[archetypeId];
		return new IconSprite(0.0f, 0.0f, textureAtlasSourcePack.get(archetype.getSpriteResource()), vertexBufferObjectManager, archetype);
	}
}
