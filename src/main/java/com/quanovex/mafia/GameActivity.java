/*
 * Runs the in-game town screen on AndEngine. It sizes a fixed-width camera to the display, loads
 * texture packs, a font and a shader, then builds a scene of sky, sun, grass, three landmark
 * buildings, one house per archetype in the current game, and wandering villager sprites. All game
 * state is read from the shared MafiaApi's current game. When the sun's downward movement ends,
 * mSunsetListener refetches that game with a throttle, and updateNeighborhoodState then re-tints
 * the sky, re-times the sun and removes villagers of dead archetypes, putting their houses up for
 * sale. Push broadcasts received while resumed show vote toasts or a game-over dialog, and a
 * one-second timer keeps the countdown to the next cycle current.
 */
package com.quanovex.mafia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.android.volley.Response;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.entity.Bird;
import com.quanovex.mafia.entity.Celestial;
import com.quanovex.mafia.entity.ForSale;
import com.quanovex.mafia.entity.IconSprite;
import com.quanovex.mafia.entity.Storm;
import com.quanovex.mafia.entity.archetype.ArchetypeSprite;
import com.quanovex.mafia.entity.building.Building;
import com.quanovex.mafia.entity.building.Courthouse;
import com.quanovex.mafia.entity.building.Library;
import com.quanovex.mafia.entity.building.TownHall;
import com.quanovex.mafia.shader.RadialBlurShader;
import com.quanovex.mafia.texturepacker.TextureID;
import com.quanovex.mafia.util.ArchetypeLoader;
import com.quanovex.mafia.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;

public class GameActivity extends SimpleBaseGameActivity implements Building.InterfaceCallback,
        IconSprite.IconSelectListener {
    /**
     * Camera width in scene units stays fixed. VIEWPORT_HEIGHT is recomputed from the screen's
     * aspect ratio in onCreateEngineOptions, so its default only holds before that runs.
     */
    public static float VIEWPORT_WIDTH = 160f;
    public static float VIEWPORT_HEIGHT = 282.0921f;
    private BuildingTextures buildingTextures = new BuildingTextures();
    /**
     * Per-frame durations for the three-frame animations of the town hall, library and courthouse.
     */
    private long[] frameDurration = {Constants.BUILDING_ANIM, Constants.BUILDING_ANIM, Constants.BUILDING_ANIM};
    /**
     * Static and assigned in onCreateScene; read by the broadcast receiver, the sunset listener
     * and every update path.
     */
    private static MafiaApi mApi;
    private Camera mCamera;
    private TexturePack mTexturePack;
    private TexturePack mSpritePack;
    private TexturePackTextureRegionLibrary mTextureLibrary;
    private TexturePackTextureRegionLibrary mSpriteLibrary;
    private TexturePackTextureRegionLibrary mArchetypeIconLibrary;
    private TexturePack mArchetypeIconPack;
    private ITiledTextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas mCelestialTexture;
    private IconSprite mRoleIcon;
    private TextureRegion mCelestialTextureRegion;
    private Celestial mSun;
    private Font mFont;
    /**
     * Static overlay that updateSky fades between the day and night colours; onResumeGame
     * recreates it only when it is null.
     */
    private static Rectangle mSkyOverlay;
    private Building mTownHall;
    private Building mLibrary;
    private Building mCourthouse;
    /**
     * Sticky once true: the sunset refetch stops recomputing it after the player is first found
     * dead.
     */
    private boolean isDead = false;
    /**
     * One villager sprite per entry in the game's archetype list, filled on the UI thread in
     * createNeighborhood and hidden and detached by removeDeadVillagers.
     */
    private List<ArchetypeSprite> archetypes = new ArrayList<ArchetypeSprite>();
    /**
     * Parallel to mNeighborhood: true where a plot holds an occupied house. Cells left false get a
     * for-sale sign at build time, and setBuildingForSale clears a cell when its house goes up for
     * sale.
     */
    private boolean[][] buildings;

    /**
     * Fraction of the viewport height left as sky above the grass background.
     */
    public final static float SKY_OFFSET = 0.135f;

    /**
     * The sun moves between these two Y values and reaches SUN_MAX_Y halfway through each phase.
     */
    public static float SUN_MIN_Y = -62f;
    public static float SUN_MAX_Y = -172f;
    private Storm storm;

    /**
     * Houses indexed [i][j], where i cycles 0 to 3 before j advances, in the order of the game's
     * archetype list.
     */
    private Building[][] mNeighborhood;
    /**
     * Set once updateActionCircle actually circles a house, so later resumes skip the search; it
     * stays false if no circle was drawn, and the search is retried.
     */
    private boolean circleDrawn = false;
    /**
     * Every house made by getBuilding, in creation order; updateActionCircle scans it for the
     * player's role.
     */
    private List<Building> building = new ArrayList<Building>();


    private Text mText;
    private Text mTimer;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Per-game flags, keyed by game id, recording whether the death dialog has already been
        // shown.
        prefs = getSharedPreferences("hasBeenDisplayed", Context.MODE_PRIVATE);
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        final Display display = getWindowManager().getDefaultDisplay();
        final int width;
        final int height;
        // Display.getSize is only available from API 13, so older devices fall back to the
        // deprecated getWidth/getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        float screenRatio = (float) height / (float) width;

        // Width stays 160 units and height follows the screen's aspect, so nothing stretches; a
        // 1080x1920 screen gives a ratio of about 1.778 and a height of about 284.4.
        VIEWPORT_HEIGHT = VIEWPORT_WIDTH * screenRatio;

        mCamera = new Camera(0, 0, VIEWPORT_WIDTH, VIEWPORT_HEIGHT);

        EngineOptions eo = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), mCamera);
        // Touch events are delivered at most every 2 ms, keeping dragging responsive.
        eo.getTouchOptions().setTouchEventIntervalMilliseconds(2);
        eo.getAudioOptions().setNeedsSound(true);
        return eo;
    }

    @Override
    protected void onCreateResources() {
        try {
            // All three packs share one loader rooted at gfx/; each pack's texture is loaded
            // before its region library is taken.
            TexturePackLoader textureAtlasPackLoader = new TexturePackLoader(getTextureManager(), "gfx/");
            mTexturePack = textureAtlasPackLoader.loadFromAsset(getAssets(), "texture_pack.xml");
            mSpritePack = textureAtlasPackLoader.loadFromAsset(getAssets(), "sprite_pack.xml");
            mArchetypeIconPack = textureAtlasPackLoader.loadFromAsset(getAssets(), "archetypeIcons.xml");
            mTexturePack.loadTexture();
            mSpritePack.loadTexture();
            mArchetypeIconPack.loadTexture();
            mTextureLibrary = mTexturePack.getTexturePackTextureRegionLibrary();
            mSpriteLibrary = mSpritePack.getTexturePackTextureRegionLibrary();
            mArchetypeIconLibrary = mArchetypeIconPack.getTexturePackTextureRegionLibrary();

            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
            // A 304x304 atlas holding only the celestial body image at its origin.
            mCelestialTexture = new BitmapTextureAtlas(getTextureManager(), 304, 304, TextureOptions.DEFAULT);
            mCelestialTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCelestialTexture, this, "celestial_body.png", 0, 0);
            mCelestialTexture.load();

            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
            storm = new Storm(this.getTextureManager(), this.getAssets(), this.getVertexBufferObjectManager());

        } catch (TexturePackParseException e) {
            e.printStackTrace();
        }

        // The grass region is taken here, and buildingTextures.load pulls the building regions
        // from the same library.
        mBackgroundTextureRegion = mTextureLibrary.get(TextureID.GRASSSMALL_ID, 1, 1);
        buildingTextures.load(mTextureLibrary);
        getShaderProgramManager().loadShaderProgram(RadialBlurShader.getInstance());

        // Glyphs are rasterised at 48 px and the texts are later scaled to 0.15, so the small
        // on-screen text is drawn from a sharp source.
        mFont = FontFactory.create(this.getFontManager(), this.getTextureManager(), 256, 256, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 48, Color.WHITE.getABGRPackedInt());
        mFont.load();
        // The string lists the glyphs to preload, and 18 is the maximum character count; setText
        // supplies the real caption later.
        mText = new Text(0, 0, mFont, "Night Day123456789", 18, this.getVertexBufferObjectManager());
        // Room for 22 characters, enough for an HH:MM:SS countdown or the refreshing message.
        mTimer = new Text(0, 0, mFont, ":1234567890.refreshing", 22, this.getVertexBufferObjectManager());
        mTimer.setColor(Color.WHITE);
        mTimer.setText(this.getString(R.string.refreshing_));
        // Initial placement near the bottom edge; setTimer re-centres the timer on its own width
        // every tick.
        mTimer.setX(VIEWPORT_WIDTH / 2 - mText.getWidth() / 2);
        mTimer.setY(VIEWPORT_HEIGHT - 32.5f);
        mTimer.setScale(0.15f);
        mTimer.setHorizontalAlign(HorizontalAlign.CENTER);
        mTimer.setZIndex(1);


    }

    /**
     * Replaces the day or night caption and re-centres it. getWidth is the unscaled width, and
     * scaling is about the text's centre by default, so x = 80 − w/2 still centres the shrunken
     * text.
     */
    private void setText(final String newText) {
        mText.setText(newText);
        mText.setScale(0.15f);
        mText.setX(VIEWPORT_WIDTH / 2 - mText.getWidth() / 2);
        mText.setColor(Color.WHITE);
        mText.setY(-20);
    }

    /**
     * Shows the time left until the game's next cycle. For example, 3725 s gives hours 1, minutes
     * 2 and seconds 5, shown as "01:02:05", while 125 s gives "02:05". A cycle time in the past
     * shows the refreshing message until a refetch updates nextCycle.
     */
    private void setTimer() {

        String date = mApi.getCurrentGame().getNextCycle();
        // The pattern has no zone field, so the UTC zone set next decides how the server's
        // timestamp is read.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date nextCycle = simpleDateFormat.parse(date);
            Date now = new Date();
            long secs = (nextCycle.getTime() - now.getTime()) / 1000;
            long seconds = secs % 60;
            long minutes = secs / 60 % 60;
            long hours = secs / 3600 % 60;
            if (secs < 0) {
                mTimer.setText(this.getString(R.string.refreshing_));

            } else {
                if (hours > 0) {
                    mTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                } else {
                    mTimer.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }
            mTimer.setX(VIEWPORT_WIDTH / 2 - mTimer.getWidth() / 2);
            mTimer.setY(VIEWPORT_HEIGHT - 32.5f);


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Scene onCreateScene() {
        final Scene scene = new Scene();

        // Full-viewport tint layer; attached first, so among children of equal z-index it draws
        // beneath the rest.
        mSkyOverlay = new Rectangle(0, 0, VIEWPORT_WIDTH, VIEWPORT_HEIGHT, this.getVertexBufferObjectManager());
        mSkyOverlay.setColor(Constants.DAY_COLOR);
        scene.attachChild(mSkyOverlay);

        mApi = ApiConfig.getApi(this.getApplicationContext());
        // Without an account it launches LoginActivity and builds only the text layers, skipping
        // every step that reads the current game.
        if (mApi.getAccount() == null) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            createBackground(scene);
            createRoleIcon(scene);
            createStaticEntities(scene);
            createNeighborhood(scene);
            scene.attachChild(storm);
            scene.registerTouchArea(storm);
            // Sorting applies the z-indices set while building, such as 1 for the role icon and 5
            // for birds and villagers.
            scene.sortChildren();

        }
        this.getEngine().registerUpdateHandler(new FPSLogger());
        scene.attachChild(mText);
        scene.attachChild(mTimer);
        scene.sortChildren();
        // Fires every second on the update thread; reset re-arms the handler so the countdown
        // keeps refreshing.
        scene.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                setTimer();
                pTimerHandler.reset();
            }
        }));

        return scene;
    }

    /**
     * Loads the icon for the player's own role from the archetype icon pack; tapping it reaches
     * onIconSelected through the listener set here.
     */
    private void createRoleIcon(final Scene scene) {
        final int role = mApi.getCurrentGame().getRole();
        mRoleIcon = ArchetypeLoader.loadSpriteIcon(role, mArchetypeIconLibrary,
                getVertexBufferObjectManager());
        mRoleIcon.setIconSelectListener(this);
        mRoleIcon.setZIndex(1);
        scene.registerTouchArea(mRoleIcon);
        scene.attachChild(mRoleIcon);
    }

    @Override
    public synchronized void onResumeGame() {
        super.onResumeGame();
        // Only guards against a null overlay; a rectangle made here is not attached to any scene.
        if (mSkyOverlay == null) {
            mSkyOverlay = new Rectangle(0, 0, VIEWPORT_WIDTH, VIEWPORT_HEIGHT, this.getVertexBufferObjectManager());
            mSkyOverlay.setColor(Constants.DAY_COLOR);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        // Only senders holding the c2dm SEND permission can deliver. Paired with the unregister in
        // onPauseGame, so pushes are handled only while the game is resumed.
        registerReceiver(receiver, intentFilter, "com.google.android.c2dm.permission.SEND", null);
        // Runs the full state refresh, then circles the player's action building unless one is
        // already circled.
        updateNeighborhoodState();
        if (!circleDrawn) {
            updateActionCircle();
        }

    }

    /**
     * Queued on the update thread so scene changes don't run alongside drawing. Order: caption,
     * tint and storm first, then the sun's position, then the death check, which may show a dialog
     * and remove villagers.
     */
    private void updateNeighborhoodState() {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateSky();
                setSky();
                checkIfDead();
            }
        });
    }

    @Override
    public synchronized void onPauseGame() {
        super.onPauseGame();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Expects a "type" extra and a "game" extra holding a decimal game id; pushes for any other
     * game are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String type = extras.getString("type");
            Log.i("Received notification", extras.toString());
            if (!"".equals(type) && extras.containsKey("game")) {
                long gid = Long.parseLong(extras.getString("game"));
                if (gid == mApi.getCurrentGame().getId()) {

                    final AccountModel me = mApi.getAccount();
                    final GameModel game = mApi.getCurrentGame();


                    // A vote by another player: owner and target are decimal account ids. Votes by
                    // the player themself and votes for an unknown target show no toast.
                    if (type.equals("action")) {
                        String ownerString = extras.getString("owner");
                        long ownerId = Long.parseLong(ownerString);
                        String targetString = extras.getString("target");
                        long targetId = Long.parseLong(targetString);
                        if (ownerId != me.getId()) {
                            AccountModel target = game.findPlayer(targetId);
                            if (target != null) {
                                String message = String.format("%s has voted for %s",
                                        mApi.getCurrentGame().findPlayer(ownerId).toString(),
                                        target.getName());

                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (type.equals("gameover")) {
                        CardDialog dialog = new CardDialog();
                        dialog.addMessageCard(0, R.string.dialog_gameover_title, R.string.dialog_gameover_title,
                                R.string.empty);

                        dialog.show(getSupportFragmentManager(), null);
                        // abortBroadcast only has an effect on an ordered broadcast, where it
                        // keeps the broadcast from lower-priority receivers.
                        abortBroadcast();
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Starts HomeActivity as the root of a fresh task, clearing the back stack, before the
        // default back handling finishes this activity.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * X that centres a width w in the viewport; for example, w = 40 gives 60.
     */
    private float centered(final float w) {
        return VIEWPORT_WIDTH / 2 - w / 2;
    }

    private void createBackground(final Scene scene) {

        final Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, getVertexBufferObjectManager());

        // The sun starts centred horizontally; its Y is driven entirely by modifiers.
        mSun = new Celestial(centered(mCelestialTextureRegion.getWidth()), 0,
                mCelestialTextureRegion, this.getVertexBufferObjectManager());

        // One full up-and-down arc per phase: each leg lasts half of getDayLength seconds, and the
        // end of the downward leg fires mSunsetListener. setSky later clears this loop and
        // replaces it with timed legs.
        LoopEntityModifier moveSun = new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(mApi.getCurrentGame().getDayLength() / 2, SUN_MIN_Y, SUN_MAX_Y),
                new MoveYModifier(mApi.getCurrentGame().getDayLength() / 2, SUN_MAX_Y, SUN_MIN_Y, mSunsetListener)));


        mSun.registerEntityModifier(moveSun);

        scene.setBackground(new Background(Color.YELLOW));

        // The grass starts 13.5% down the viewport. With a height of 284.4 that is about 38.4, and
        // scaleY = (284.4 − 38.4) / regionHeight stretches it to the bottom edge.
        final float bgY = VIEWPORT_HEIGHT * SKY_OFFSET;
        backgroundSprite.setY(bgY);

        // Scaling from the top-left corner keeps the sprite's top at bgY while it stretches
        // downward.
        backgroundSprite.setScaleCenter(0, 0);
        backgroundSprite.setScaleY((VIEWPORT_HEIGHT - bgY) / mBackgroundTextureRegion.getHeight());
        BackgroundPositions.adjustForScale(backgroundSprite);

        // A two-frame bird spritesheet, animated below at 315 ms per frame and drawn above the
        // grass at z-index 5.
        buildingTextures.mBirdTextureRegion = mTextureLibrary.get(TextureID.BIRD_SPRITESHEET_ID, 2, 1);
        Bird birdSprite = new Bird(-20, 0, buildingTextures.mBirdTextureRegion, getVertexBufferObjectManager());
        birdSprite.setZIndex(5);
        birdSprite.setScale(0.1f);
        scene.attachChild(mSun);
        scene.attachChild(birdSprite);
        long[] frameDuration = new long[]{315, 315};
        birdSprite.animate(frameDuration);
        scene.attachChild(backgroundSprite);
    }

    private void createStaticEntities(final Scene scene) {
        final VertexBufferObjectManager vboManager = this.getVertexBufferObjectManager();

        mTownHall = new TownHall(centered(buildingTextures.mTownHallTextureRegion.getWidth()),
                BackgroundPositions.TOWN_HALL_BOTTOM - BackgroundPositions.BUILDING_HEIGHT,
                buildingTextures.mTownHallTextureRegion,
                vboManager, this);

        mLibrary = new Library(BackgroundPositions.LIBRARY_LEFT,
                BackgroundPositions.ROAD_POSITIONS[0] - BackgroundPositions.BUILDING_HEIGHT,
                buildingTextures.mLibraryTextureRegion,
                vboManager, this);

        mCourthouse = new Courthouse(
                BackgroundPositions.COURTHOUSE_RIGHT - buildingTextures.mCourthouseTextureRegion.getWidth(),
                BackgroundPositions.ROAD_POSITIONS[0] - BackgroundPositions.BUILDING_HEIGHT,
                buildingTextures.mCourthouseTextureRegion,
                vboManager, this);

        mCourthouse.animate(frameDurration);
        mTownHall.animate(frameDurration);
        mLibrary.animate(frameDurration);
        scene.registerTouchArea(mTownHall);
        scene.attachChild(mTownHall);
        scene.registerTouchArea(mLibrary);
        scene.attachChild(mLibrary);
        scene.registerTouchArea(mCourthouse);
        scene.attachChild(mCourthouse);

    }

    /**
     * Throttles refetches when the sun sets. The first call requests at once. A later call made
     * within min(numRetries, 10) seconds of the last request waits that full amount and then
     * retries, doubling numRetries each time. A gap longer than 30 s resets numRetries to 1. For
     * example, with a request at 0 s, a call at 0.5 s waits 1 s, then at 1.5 s finds 1500 ms
     * elapsed and requests.
     */
    IEntityModifier.IEntityModifierListener mSunsetListener = new IEntityModifier.IEntityModifierListener() {
        private static final long MIN_WAIT = 1000; // ms
        private static final long RESET_TIME = MIN_WAIT * 30; // ms

        long lastRequest = 0;
        int numRetries = 1;

        @Override
        public void onModifierStarted(final IModifier<IEntity> iEntityIModifier, final IEntity iEntity) {
            // ignore
        }

        @Override
        public void onModifierFinished(
                final IModifier<IEntity> iEntityIModifier,
                final IEntity iEntity) {
            long now = System.currentTimeMillis();

            if (lastRequest != 0) {

                long timeSinceLastRequest = now - lastRequest;

                if (timeSinceLastRequest > RESET_TIME) {
                    // we've waited long enough. reset the number of retries so
                    // we don't wait exponentially longer each time
                    numRetries = 1;
                }

                long maxRetries = Math.min(numRetries, 10);

                // exponential backoff with a limit,
                // in case the game never changes, we don't want to wait
                // longer than 10 seconds between tries
                long maxWaitTime = MIN_WAIT * maxRetries;

                if (timeSinceLastRequest < maxWaitTime) {
                    // if we haven't waited long enough, keep waiting
                    iEntity.registerEntityModifier(new DelayModifier((float) maxWaitTime / 1000) {
                        @Override
                        protected void onModifierFinished(final IEntity pItem) {
                            mSunsetListener.onModifierFinished(iEntityIModifier, pItem);
                        }
                    });
                    numRetries *= 2;
                    return;
                }
            }
            /*
            * Since we got here, we must be ready to make a new request
            */
            // mark down when this request was made
            lastRequest = System.currentTimeMillis();
            // No error listener is passed. A valid response replaces the current game, updates the
            // sticky death flag and queues updateNeighborhoodState, whose setSky registers new sun
            // legs; this is what keeps the sun moving after each phase.
            GameModel.getGame(mApi, new Response.Listener<GameModel>() {
                @Override
                public void onResponse(GameModel response) {
                    if (response.isValid()) {
                        mApi.setCurrentGame(response);
                        if (!isDead) {
                            isDead = isPlayerDead();
                        }

                        updateNeighborhoodState();
                    }
                }
            }, null, mApi.getCurrentGame().getId());


            // Runs against the game held before the response arrives; its result is discarded, so
            // its only effect is switching the role icon to its dead look.
            isPlayerDead();


        }
    };


    /**
     * Places one house per archetype in list order. The sixth archetype, for example, lands at i =
     * 1, j = 1. Empty plots get for-sale signs. Villager sprites are then made on the UI thread,
     * and afterwards checkIfDead is queued on the update thread, so villagers of archetypes that
     * are already dead get removed.
     */
    private void createNeighborhood(final Scene scene) {
        mNeighborhood = new Building[BackgroundPositions.ROAD_POSITIONS.length][
                BackgroundPositions.COLUMN_COORDINATES.length];

        buildings = new boolean[BackgroundPositions.ROAD_POSITIONS.length][BackgroundPositions.COLUMN_COORDINATES.length];


        for (int i = 0; i < BackgroundPositions.ROAD_POSITIONS.length - 1; i++) {
            for (int j = 0; j < BackgroundPositions.COLUMN_COORDINATES.length; j++) {
                buildings[i][j] = false;
            }
        }

        // With no game or no archetype list the grid stays empty, and no signs or villagers are
        // made; the circle texture lookup at the end is also skipped.
        if (mApi.getCurrentGame() == null || mApi.getCurrentGame().getArchetypeList() == null) {
            return;
        }

        int i = -1, j = 0;
        for (int archId : mApi.getCurrentGame().getArchetypeList()) {
            // Find the building's land plot.
            i++;
            if (i == 4) {
                i = 0;
                j++;
            }

            mNeighborhood[i][j] = getBuilding(archId, i, j);
            mNeighborhood[i][j].setForSaleTextureRegion(buildingTextures.mForSaleTextureRegion);
            scene.registerTouchArea(mNeighborhood[i][j]);
            scene.attachChild(mNeighborhood[i][j]);
            buildings[i][j] = true;

        }
        addForSaleSigns(scene);
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        scene.setTouchAreaBindingOnActionMoveEnabled(true);

        // Each villager becomes a storm target and a touch area, spawns at a random spot and is
        // sorted above the buildings at z-index 5.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int archId : mApi.getCurrentGame().getArchetypeList()) {
                    ArchetypeSprite archetypeSprite = ArchetypeLoader.loadSprite(
                            archId,
                            mSpriteLibrary,
                            getVertexBufferObjectManager(),
                            GameActivity.this
                    );
                    archetypeSprite.setArchetypeId(archId);
                    archetypes.add(archetypeSprite);

                    scene.attachChild(archetypeSprite);
                    scene.registerTouchArea(archetypeSprite);
                    archetypeSprite.spawnRandomWithAnimation();
                    archetypeSprite.setCamera(mCamera);
                    archetypeSprite.setZIndex(5);
                    scene.sortChildren();
                    storm.addTarget(archetypeSprite);
                }
                Log.d("arch", "1" + archetypes.toString());
                runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        checkIfDead();

                    }
                });

            }
        });


        // Region used by updateActionCircle to draw the action circle around a house.
        buildingTextures.mCircleTextureRegion = mTextureLibrary.get(TextureID.OPTION_OPEN_PNG_ID, 1, 1);
    }

    /**
     * One day plus one night spans twice the day length, so with a day length of 300 and a game
     * time of 700, 700 / 600 = 1 gives "Day 2" or "Night 2". The tint fades from its current
     * colour over one second.
     */
    private void updateSky() {
        final boolean isDay = mApi.getCurrentGame().isDay();
        final boolean isStormy = mApi.getCurrentGame().isRaining();
        final int dayNumber = mApi.getCurrentGame().getGameTime() / (mApi.getCurrentGame().getDayLength() * 2) + 1;


        String newText;

        if (isDay) {
            newText = String.format("Day %d", dayNumber);
            mSkyOverlay.registerEntityModifier(new ColorModifier(1.0f, mSkyOverlay.getColor(),
                    Constants.DAY_COLOR, EaseLinear.getInstance()));
        } else {
            newText = String.format("Night %d", dayNumber);
            mSkyOverlay.registerEntityModifier(new ColorModifier(1.0f, mSkyOverlay.getColor(),
                    Constants.NIGHT_COLOR, EaseLinear.getInstance()));
        }
        setText(newText);

        // The storm toggle is queued separately on the update thread.
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (isStormy) {
                    storm.enable();
                    Log.i("MAFIA", "storm.enable");
                } else {
                    storm.disable();
                    Log.i("MAFIA", "storm.disable");
                }
            }
        });


    }

    private static final String BUILDING_DIALOG = "building dialog";

    /**
     * Shows the tapped building's own dialog under a fixed fragment tag.
     */
    @Override
    public void onBuildingClick(Building sprite) {
        sprite.buildDialog(getApplicationContext()).show(getSupportFragmentManager(),
                BUILDING_DIALOG);
    }

    /**
     * Creates a house sprite through buildingTextures and records it in the building list that
     * updateActionCircle scans.
     */
    private Building getBuilding(int archetypeId, int xPos, int yPos) {
        final Building buildingSprite = buildingTextures.getBuilding(archetypeId,
                xPos, yPos, this.getVertexBufferObjectManager(), this);
        building.add(buildingSprite);
        return buildingSprite;
    }

    @Override
    public void onIconSelected(final Constants.Archetype archtype) {
        archtype.getDialog(null, -1, 0).show(getSupportFragmentManager().beginTransaction(),
                "dialog");
    }

    /**
     * Looks up the player's participant entry in the current game; while dead, the role icon is
     * switched to its dead texture on every call.
     */
    private boolean isPlayerDead() {
        final boolean isDead =
                mApi.getCurrentGame()
                        .findParticipant(mApi.getAccount().getId()).isDead();
        if (isDead) {
            mRoleIcon.setDead(mArchetypeIconLibrary);

        }

        return isDead;
    }

    /**
     * Stores the per-game flag once the dialog is shown, so checkIfDead shows it only once per
     * game, even across launches.
     */
    private void displayDeadDialog() {

        CardDialog dialog = new CardDialog();
        dialog.addMessageCard(0, R.string.dialog_dead_message,
                R.string.dialog_dead, R.string.empty);
        dialog.show(getSupportFragmentManager(), null);
        String preferenceKey = "hasBeenDisplayed" + mApi.getCurrentGame().getId();
        prefs.edit().putBoolean(preferenceKey, true).commit();

    }

    /**
     * Places the sun from the time left in the phase. With phaseTime 300 and 225 s left, progress
     * is 0.75 and t is 0.5 (rising), so Y = −62 + (−110)(0.5) = −117; the sun then rises for 75 s
     * and falls for 150 s. With 60 s left, t is 1.6 (falling), Y is −106, and it falls for 60 s.
     * Modifiers are cleared first, so on a parse failure the sun stands still.
     */
    public void setSky() {
        mSun.clearEntityModifiers();

        String date = mApi.getCurrentGame().getNextCycle();
        float phaseTime = mApi.getCurrentGame().getDayLength();


        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date nextCycle = simpleDateFormat.parse(date);
            Date now = new Date();
            float timeLeft = (nextCycle.getTime() - now.getTime()) / 1000f;
            float progress = timeLeft / phaseTime;
            Log.i("MAFIA", String.format("THERE ARE %f seconds.", timeLeft));
            Log.i("MAFIA", String.format("The day is %.0f%% done.", 100f - 100f * progress));


            float t = 2f - 2f * progress;
            Log.i("MAFIA", "t:" + Float.toString(t));


            Log.i("MAFIA", String.format("%d modifiers", mSun.getEntityModifierCount()));
            if (t < 1f) {
                mSun.setY(SUN_MIN_Y + (SUN_MAX_Y - SUN_MIN_Y) * t);

                SequenceEntityModifier moveSun = new SequenceEntityModifier(
                        new MoveYModifier(phaseTime / 2f * (1f - t), mSun.getY(), SUN_MAX_Y),
                        new MoveYModifier(phaseTime / 2f, SUN_MAX_Y, SUN_MIN_Y, mSunsetListener));
                mSun.registerEntityModifier(moveSun);

            } else if (t >= 1f) {
                /*
                * We must be doing the night portion of the cycle
                */
                mSun.setY(SUN_MIN_Y + (SUN_MAX_Y - SUN_MIN_Y) * (1f - (t - 1.0f)));

                MoveYModifier moveSun = new MoveYModifier(phaseTime / 2f * (1f - (t - 1f)), mSun.getY(), SUN_MIN_Y, mSunsetListener);
                mSun.registerEntityModifier(moveSun);


            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the death dialog only when the player is dead and this game's flag is unset, then
     * removes villagers of every dead archetype in the current game.
     */
    public void checkIfDead() {
        boolean isdead = isPlayerDead();
        String preferenceKey = "hasBeenDisplayed" + mApi.getCurrentGame().getId();

        if (isdead && !prefs.getBoolean(preferenceKey, false)) {
            displayDeadDialog();
        }


        ArrayList<Integer> deadArch = new ArrayList<Integer>(mApi.getCurrentGame().getDeadArchetypes());
        Log.d("arch", "deadArch:" + deadArch.toString());
        removeDeadVillagers(deadArch);
    }

    /**
     * Camera units per surface pixel horizontally; for example, 160 units on a 1080-px surface
     * gives about 0.148.
     */
    public float xDistortion() {
        return mCamera.getWidth() / mCamera.getSurfaceWidth();
    }

    /**
     * Camera units per surface pixel vertically.
     */
    public float yDistortion() {
        return mCamera.getHeight() / mCamera.getSurfaceHeight();
    }

    /**
     * Finds the first house matching the player's role and stops there whether or not it is
     * circled. The night-acting roles listed get the circle only at night, and KAMIKAZE only by
     * day. The house is raised to z-index 10 and the scene re-sorted, so the circle shows above
     * the villagers.
     */
    private void updateActionCircle() {

        final int role = mApi.getCurrentGame().getRole();

        for (Building currentBuilding : building) {
            Log.d("role", Integer.toString(currentBuilding.getArch()));
            if (currentBuilding.getArch() != role) {
                continue;
            }
            // The role number doubles as an ordinal into ArchetypeIds; roles not listed in the
            // switch are never circled.
            final Constants.ArchetypeIds archId = Constants.ArchetypeIds.values()[role];
            switch (archId) {
                case MAFIA:
                case COP:
                case DOCTOR:
                case SNIPER:
                case CREEPER:
                case GODFATHER:
                case FRAMER:
                case TOASTER:
                    if (!mApi.getCurrentGame().isDay()) {
                        currentBuilding.setCircleTextureReion(buildingTextures.mCircleTextureRegion);
                        currentBuilding.isCircled();
                        currentBuilding.setZIndex(10);
                        mEngine.getScene().sortChildren();
                        circleDrawn = true;
                    }
                    break;
                case KAMIKAZE:
                    if (mApi.getCurrentGame().isDay()) {
                        currentBuilding.setCircleTextureReion(buildingTextures.mCircleTextureRegion);
                        currentBuilding.isCircled();
                        currentBuilding.setZIndex(10);
                        mEngine.getScene().sortChildren();
                        circleDrawn = true;
                    }
                    break;
            }
            break;
        }
    }

    /**
     * Makes every villager visible, then for each dead id hides and detaches the first
     * still-visible villager with that id. The visibility check means a repeated id removes a
     * different sprite each time; for example, [3, 3] removes two archetype-3 villagers.
     */
    void removeDeadVillagers(ArrayList<Integer> deadArch) {
        List<ArchetypeSprite> temp = new ArrayList<ArchetypeSprite>(archetypes);
        for (ArchetypeSprite archetypeSprite : archetypes) {
            archetypeSprite.setVisible(true);
        }

        for (Integer arch : deadArch) {
            for (ArchetypeSprite a : temp) {
                if (arch.intValue() == a.getArchetypeId() && a.isVisible()) {
                    Log.d("archId", arch.toString());
                    // Sprites removed on an earlier call are made visible again above and matched
                    // again; only a sprite still in the scene puts a house up for sale.
                    if (a.getParent() != null) setBuildingForSale(a.getArchetypeId());
                    a.setVisible(false);
                    mEngine.getScene().detachChild(a);
                    mEngine.getScene().unregisterTouchArea(a);
                    storm.removeTarget(a);
                    break;
                }
            }
        }
    }

    /**
     * Walks the grid in the same order as createNeighborhood and puts up for sale the first
     * occupied house of that archetype that is not already for sale. Clearing its flag keeps it
     * from being chosen again.
     */
    private void setBuildingForSale(long archId) {
        int i = -1, j = 0;
        for (int lid : mApi.getCurrentGame().getArchetypeList()) {
            i++;
            if (i == 4) {
                i = 0;
                j++;
            }
            if (mNeighborhood[i][j] != null && buildings[i][j]) {
                if (mNeighborhood[i][j].getArch() == archId && !mNeighborhood[i][j].checkForSale()) {
                    mNeighborhood[i][j].isForSale();
                    buildings[i][j] = false;
                    break;
                }
            }
        }
    }

    /**
     * Adds a sign for each plot still false after placement, with its bottom on road line j + 1;
     * road 0 holds the library and courthouse.
     */
    private void addForSaleSigns(final Scene scene) {

        for (int i = 0; i < BackgroundPositions.ROAD_POSITIONS.length - 1; i++) {
            for (int j = 0; j < BackgroundPositions.COLUMN_COORDINATES.length; j++) {
                if (!buildings[i][j]) {
                    ForSale sprite = new ForSale(BackgroundPositions.COLUMN_COORDINATES[i],
                            BackgroundPositions.ROAD_POSITIONS[j + 1] - BackgroundPositions.BUILDING_HEIGHT,
                            buildingTextures.mForSaleTextureRegion,
                            this.getVertexBufferObjectManager());
                    scene.attachChild(sprite);


                }

            }
        }
    }

    /**
     * Runnables queued before the engine exists are dropped rather than passed to the base class.
     */
    @Override
    public void runOnUpdateThread(Runnable pRunnable, boolean pOnlyWhenEngineRunning) {
        if (mEngine != null) {
            super.runOnUpdateThread(pRunnable, pOnlyWhenEngineRunning);
        }
    }
}
