/*
 * Keeps one texture region per building look and turns an archetype index plus a grid cell into a
 * positioned building sprite. load fills the regions from a texture pack library and must run
 * before getBuilding, which hands the stored regions to the building constructors. getBuilding
 * reads the enum constant at the given ordinal, places it using the column and road tables in
 * BackgroundPositions, picks the Building subclass for that archetype and records the raw index on
 * it.
 */
package com.quanovex.mafia;

import com.quanovex.mafia.entity.building.Building;
import com.quanovex.mafia.entity.building.CreeperHouse;
import com.quanovex.mafia.entity.building.FramerHouse;
import com.quanovex.mafia.entity.building.GodfatherHouse;
import com.quanovex.mafia.entity.building.Home;
import com.quanovex.mafia.entity.building.Hospital;
import com.quanovex.mafia.entity.building.KamikazeHouse;
import com.quanovex.mafia.entity.building.MafiaHouse;
import com.quanovex.mafia.entity.building.SheriffOffice;
import com.quanovex.mafia.entity.building.SniperHouse;
import com.quanovex.mafia.entity.building.ToasterHouse;
import com.quanovex.mafia.texturepacker.TextureID;
import com.quanovex.mafia.util.Constants;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BuildingTextures {
    //ARCHETYPE TEXTURE REGIONS
    public ITiledTextureRegion mForSaleTextureRegion;
    public ITiledTextureRegion mTownHallTextureRegion;
    public ITiledTextureRegion mLibraryTextureRegion;
    public ITiledTextureRegion mCourthouseTextureRegion;
    public ITiledTextureRegion mHouse1TextureRegion;
    public ITiledTextureRegion mHospitalTextureRegion;
    public ITiledTextureRegion mSheriffOfficeTextureRegion;
    public ITiledTextureRegion mSniperTextureRegion;
    public ITiledTextureRegion mCreeperTextureRegion;
    public ITiledTextureRegion mMafiaTextureRegion;
    public ITiledTextureRegion mGodfatherTextureRegion;
    public ITiledTextureRegion mToasterTextureRegion;
    public ITiledTextureRegion mFramerTextureRegion;
    public ITiledTextureRegion mKamikazeTextureRegion;
    public ITiledTextureRegion mBirdTextureRegion;
    public ITiledTextureRegion mCircleTextureRegion;


    /**
     * Builds an empty holder; every region stays null until load is called.
     */
    public BuildingTextures(){
    }

    /**
     * Each call replaces the regions assigned below with fresh lookups from the library, so the
     * library must already hold the listed TextureIDs.
     */
    public void load(TexturePackTextureRegionLibrary textureLibrary){
        //TEXTURE REGION SETUPS
        mForSaleTextureRegion = textureLibrary.get(TextureID.FORSALE_ID, 1, 1);
        // The spreadsheet textures are cut into 1 column by 3 rows, giving a tiled region of three
        // tiles indexed 0 to 2; the plain IDs use 1 by 1 and give a single tile.
        mTownHallTextureRegion = textureLibrary.get(TextureID.TOWNHALL_SPREADSHEET_ID, 1, 3);
        mLibraryTextureRegion = textureLibrary.get(TextureID.LIBRARY_SPREADSHEET_ID, 1, 3);
        mCourthouseTextureRegion = textureLibrary.get(TextureID.COURTHOUSE_SPREADSHEET_ID, 1, 3);
        mHouse1TextureRegion = textureLibrary.get(TextureID.HOUSE1_ID, 1, 1);
        mHospitalTextureRegion = textureLibrary.get(TextureID.HOSPITAL_ID, 1, 1);
        mSheriffOfficeTextureRegion = textureLibrary.get(TextureID.SHERRIFSOFFICE_ID, 1, 1);
        mSniperTextureRegion = textureLibrary.get(TextureID.SNIPER_SPREADSHEET_ID, 1, 3);
        mCreeperTextureRegion = textureLibrary.get(TextureID.CREEPERHOUSE_ID, 1, 1);
        mMafiaTextureRegion = textureLibrary.get(TextureID.MAFIAHOUSE_ID, 1, 1);
        mGodfatherTextureRegion = textureLibrary.get(TextureID.GODFATHER_SPREADSHEET_ID, 1, 3);
        mToasterTextureRegion = textureLibrary.get(TextureID.TOASTER_SPREADSHEET_ID, 1, 3);
        mFramerTextureRegion = textureLibrary.get(TextureID.FRAMERHOUSE_ID, 1, 1);
        mKamikazeTextureRegion = textureLibrary.get(TextureID.KAMIKAZEHOUSE_ID, 1, 1);
    }

    /**
     * xPos and yPos are grid indices, not pixels; vbom and icb go unchanged to the building
     * constructor.
     */
    public Building getBuilding(int archId, int xPos, int yPos, VertexBufferObjectManager vbom, Building.InterfaceCallback icb){
        // archId is an ordinal of ArchetypeIds, so the caller's numbering must follow the enum's
        // declaration order; an index outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        Constants.ArchetypeIds id = Constants.ArchetypeIds.values()[archId];

        Building b;
        float x = BackgroundPositions.COLUMN_COORDINATES[xPos];
        // The building stands on the road line below its row: row yPos reads ROAD_POSITIONS[yPos +
        // 1] and subtracts BUILDING_HEIGHT, so row 0 uses ROAD_POSITIONS[1] and the table needs
        // one more entry than there are rows.
        float y = BackgroundPositions.ROAD_POSITIONS[yPos + 1] - BackgroundPositions.BUILDING_HEIGHT;
        switch(id){
            case MAFIA:
                b = new MafiaHouse(x, y, mMafiaTextureRegion, vbom, icb);
                // Each case stores the original int rather than the enum, so the building carries
                // the same index it was created from.
                b.setArch(archId);
                break;
            case COP:
                b = new SheriffOffice(x, y, mSheriffOfficeTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case DOCTOR:
                b = new Hospital(x, y, mHospitalTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case SNIPER:
                b = new SniperHouse(x, y, mSniperTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case CREEPER:
                b = new CreeperHouse(x, y, mCreeperTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case GODFATHER:
                b = new GodfatherHouse(x, y, mGodfatherTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case FRAMER:
                b = new FramerHouse(x, y, mFramerTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case KAMIKAZE:
                b = new KamikazeHouse(x, y, mKamikazeTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            case TOASTER:
                b = new ToasterHouse(x, y, mToasterTextureRegion, vbom, icb);
                b.setArch(archId);
                break;
            // Any archetype without its own case gets a plain Home with the house texture, so b is
            // assigned on every path.
            default:

                b = new Home(x, y, mHouse1TextureRegion, vbom, icb);
                b.setArch(archId);
                break;
        }

        return b;
    }
}
