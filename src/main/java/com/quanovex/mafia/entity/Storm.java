/*
 * Draws a storm layer of rain, clouds, lightning, target shocks and ground splashes, loading four
 * texture atlases in the constructor. enable and disable fade the layer in or out over two seconds
 * and gate touches through isEnabled. A touch-down on the clouds strikes a random registered
 * target, showing lightning and a shock sprite for 0.4 s. Lightning, shock and splash sprites are
 * pooled on stacks: the get methods pop a sprite or create and attach one, the put methods push it
 * back, and no pooled sprite is ever detached. Splashes come from a self-rescheduling delay
 * modifier that keeps going while the storm is enabled.
 */
package com.quanovex.mafia.entity;

import android.content.res.AssetManager;
import android.util.Log;

import com.quanovex.mafia.GameActivity;
import com.quanovex.mafia.entity.archetype.ArchetypeSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * A storm entity containing the rain, lightning and splash effects
 */
public class Storm extends Entity implements ITouchArea {

    /**
     * Idle sprites ready for reuse; a sprite is pushed back only after its effect ends.
     */
    private Stack<AnimatedSprite> lightningStack = new Stack<AnimatedSprite>();
    private Stack<AnimatedSprite> shockStack = new Stack<AnimatedSprite>();
    private Stack<AnimatedSprite> splashStack = new Stack<AnimatedSprite>();
    private AnimatedSprite rain;

    private Sprite clouds;
    private VertexBufferObjectManager vboM;
    private ITiledTextureRegion lightningTextureRegion;
    private ITiledTextureRegion shockAnim;
    private TiledTextureRegion splashAnim;
    /**
     * Uniform scale for lightning sprites so that one frame's height spans the viewport height;
     * e.g. a viewport twice the frame height gives 2.
     */
    private float lightningScaleY;
    /**
     * Sprites the lightning can strike; it must hold at least one entry before the clouds get a
     * touch-down, because Random.nextInt(0) throws.
     */
    private List<ArchetypeSprite> targets = new ArrayList<ArchetypeSprite>();
    /**
     * Gates touches, contains() and splash rescheduling; enable and disable change it at once,
     * while their fades run afterwards.
     */
    private boolean isEnabled = false;
    /**
     * True while a splash is scheduled, so enable() restarts the splashes only once they have
     * stopped.
     */
    private boolean isSplashing = false;

    public Storm(TextureManager textureManager, AssetManager assetManager, VertexBufferObjectManager vboM) {
        this.vboM = vboM;

        //load lightning atlas
        BitmapTextureAtlas lightingTextureAtlas = new BitmapTextureAtlas(textureManager, 896, 1058);
        // Four lightning frames laid side by side in one row.
        lightningTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lightingTextureAtlas, assetManager, "lightning_anim.png", 0, 0, 4, 1);
        lightingTextureAtlas.load();

        //load rain and clouds
        BitmapTextureAtlas stormTextureAtlas = new BitmapTextureAtlas(textureManager, 801, 284);
        ITiledTextureRegion rainTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(stormTextureAtlas, assetManager, "rain_anim.png", 0, 0, 4, 1);
        // Clouds share the rain atlas at x offset 640, so the two images must fit without
        // overlapping.
        ITextureRegion cloudTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(stormTextureAtlas, assetManager, "clouds.png", 640, 0);
        stormTextureAtlas.load();

        //shock animation on enemies
        BitmapTextureAtlas shockAnimAtlas = new BitmapTextureAtlas(textureManager, 256, 126);
        shockAnim = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(shockAnimAtlas, assetManager, "shock_anim.png", 0, 0, 2, 1);
        shockAnimAtlas.load();


        // tiny splash from rain hitting the ground
        BitmapTextureAtlas splashAnimAtlas = new BitmapTextureAtlas(textureManager, 21, 3);
        // Three frames; at 100 ms each this sets the splash lifetime used in startSplashes.
        splashAnim = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(splashAnimAtlas, assetManager, "rain_splash_anim.png", 0, 0, 3, 1);
        splashAnimAtlas.load();

        //initialize sprites
        rain = new AnimatedSprite(0, 0, rainTextureRegion, vboM);
        clouds = new Sprite(0, 0, cloudTextureRegion, vboM) {

            Random r = new Random();

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // Both branches return the result of Sprite's default handler, so the strike
                // itself does not decide whether the touch is consumed.
                boolean retval = false;
                // When the clouds are pressed, lightning strikes a random target,
                // which is shown in its shocked state for a short delay
                if (!pSceneTouchEvent.isActionDown()) {
                    retval = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                } else {
                    // pick a target
                    int i = r.nextInt(targets.size());
                    // The index drawn above picks the target uniformly, so a sprite added twice is
                    // twice as likely to be hit.
                    final ArchetypeSprite target = targets.get(i);
                    // The shock sprite lives on the storm's parent, while the lightning is a child
                    // of the storm itself.
                    final AnimatedSprite shockedGuy = getShockAnim();
                    final AnimatedSprite lightning = getLightning();

                    // Inside this sprite getParent() is the storm, so the sort reorders the
                    // storm's own children, placing lightning at 9 above rain and splashes.
                    shockedGuy.setZIndex(8);
                    lightning.setZIndex(9);
                    shockedGuy.setVisible(true);
                    lightning.setVisible(true);
                    target.shock();
                    Log.d("sprite", "shocked " + shockedGuy.getZIndex());
                    Log.d("sprite", "arch " + target.getZIndex());
                    getParent().sortChildren();
                    // After 0.4 s both sprites are hidden, the target's shock is ended, and both
                    // go back to their pools.
                    lightning.registerEntityModifier(new DelayModifier(.4f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                            lightning.setVisible(false);
                            shockedGuy.setVisible(false);
                            target.stopShocking();

                            putLightning(lightning);
                            putShock(shockedGuy);
                        }
                    }));

                    // Raising the clouds to 10 and sorting again keeps them drawn above the
                    // lightning at 9.
                    clouds.setZIndex(10);
                    getParent().sortChildren();

                    // updated animated sprite
                    lightning.setX(target.getX() + lightning.getWidthScaled() / 4 - 40);

                    // The shock copies the target's scale center at 1.4 times its scale; e.g. a
                    // target at scale 0.5 gets a shock at 0.7.
                    shockedGuy.setScaleCenter(target.getScaleCenterX(), target.getScaleCenterY());
                    shockedGuy.setScale(target.getScaleX() * 1.4f, target.getScaleY() * 1.4f);

                    // Centres the shock on the target by scaled sizes: a target at x 100 that is
                    // 60 wide, with an 84-wide shock, gives 100 + 30 - 42 = 88.
                    shockedGuy.setX(target.getX() + target.getWidthScaled() / 2 - shockedGuy.getWidthScaled() / 2);
                    shockedGuy.setY(target.getY() + target.getHeightScaled() / 2 - shockedGuy.getHeightScaled() / 2);
                    retval = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }

                return retval;
            }

        };
        // Children are attached now but hidden until enable(), which later changes only their
        // visibility and position.
        rain.setVisible(false);
        clouds.setVisible(false);

        // attach to list
        attachChild(rain);
        attachChild(clouds);

        // Must follow creation of the lightning region; getLightning applies this value to both
        // axes.
        lightningScaleY = GameActivity.VIEWPORT_HEIGHT / lightningTextureRegion.getHeight();

        //start animating
        rain.animate(50);

        // The first splash is always scheduled, even while the storm is disabled; enable() starts
        // them again once they have stopped.
        startSplashes();
    }

    /**
     * Start splash actions.
     * Use a modifier to dynamically create new splashes
     */
    private void startSplashes() {
        // Setting the flag before registering the delay keeps enable() from starting a second
        // chain while this one is pending.
        isSplashing = true;
        // The gap is 0.1 plus a random value below 0.1, minus 0.05, so between 0.05 and 0.15 s;
        // e.g. a random 0.3 yields 0.08 s.
        IEntityModifier wait = new DelayModifier((float) (0.1f + Math.random() * .1f - 0.05f)) {
            @Override
            protected void onModifierFinished(IEntity pItem) {
                super.onModifierFinished(pItem);
                final AnimatedSprite drop = getSplash();
                drop.setPosition((float) Math.random() * GameActivity.VIEWPORT_WIDTH, (float) Math.random() * GameActivity.VIEWPORT_HEIGHT);
                // The drop returns to the pool after its first cycle of three 100 ms frames, about
                // 0.3 s; its animation is then restarted without this listener and keeps running.
                drop.animate(100, new AnimatedSprite.IAnimationListener() {
                    @Override
                    public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                    }

                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                    }

                    @Override
                    public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
                        // Restarting without the listener stops further loop callbacks, so each
                        // use pushes the drop back only once.
                        drop.animate(100);
                        putSplash(drop);
                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {

                    }
                });
                // Each finished delay schedules the next one only while enabled; otherwise the
                // chain ends and the flag is cleared so a later enable() can restart it.
                if (isEnabled)
                    startSplashes();
                else
                    isSplashing = false;
            }
        };

        registerEntityModifier(wait);
    }

    /**
     * Enables the storm.
     * Display rain clouds
     */
    public synchronized void enable() {
        // The check turns repeat calls into no-ops, so fade-ins are not stacked.
        if (!isEnabled) {
            isEnabled = true;
            // enable
            rain.setVisible(true);
            clouds.setVisible(true);

            // Brings rain and clouds back from where disable() parks them at -1000,-1000.
            rain.setPosition(0,0);
            clouds.setPosition(0,0);
            // AlphaModifier calls this entity's overridden setAlpha on each step, so rain and
            // clouds fade together from 0 to 1 over 2 s.
            registerEntityModifier(new AlphaModifier(2,0,1));
            if (!isSplashing)
                startSplashes();
        }
    }

    /**
     * Disables the storm
     * Hide rain clouds
     */
    public synchronized void disable() {
        if (isEnabled) {
            // Fades out over 2 s, then moves rain and clouds off screen instead of hiding them.
            registerEntityModifier(new AlphaModifier(2,1,0, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                    rain.setPosition(-1000,-1000);
                    clouds.setPosition(-1000,-1000);
                }
            }));
            // Cleared before the fade ends, so touches stop and the splash chain ends right away.
            isEnabled = false;
        }
    }

    /**
     * Returns a shock animation sprite
     * If none is available a new one is created and attached to the parent
     */
    private synchronized AnimatedSprite getShockAnim() {
        AnimatedSprite shockAnim;
        // A newly created shock sprite goes onto the storm's parent, so the storm must already be
        // attached when a strike happens.
        if (shockStack.isEmpty()) {
            shockAnim = new AnimatedSprite(0, 0, this.shockAnim, vboM);
            shockAnim.animate(100);
            shockAnim.setScaleCenter(0, 0);
            getParent().attachChild(shockAnim);
        } else {
            shockAnim = shockStack.pop();
        }
        return shockAnim;
    }

    /**
     * Adds the shock animation sprite back on the stack
     */
    private synchronized void putShock(AnimatedSprite shock) {
        shockStack.add(shock);

    }

    /**
     * Returns a lightning sprite
     * If none is available a new one is created
     */
    private synchronized AnimatedSprite getLightning() {
        AnimatedSprite lightning;
        if (lightningStack.isEmpty()) {
            // New lightning starts a looping 100 ms animation that keeps running while pooled; a
            // scale center of 0,0 keeps its top-left corner at the x it is given.
            lightning = new AnimatedSprite(0, 0, lightningTextureRegion, vboM);
            lightning.animate(100);
            lightning.setScaleCenter(0, 0);
            lightning.setScale(lightningScaleY);
            attachChild(lightning);
        } else {
            lightning = lightningStack.pop();
        }
        return lightning;
    }

    /**
     * Adds the lightning sprite back on the stack
     */
    private synchronized void putLightning(AnimatedSprite lightning) {
        lightningStack.add(lightning);

    }

    /**
     * Returns a splash sprite
     * If no splash sprites are available we create a new one
     */
    private synchronized AnimatedSprite getSplash() {
        AnimatedSprite splash;
        if (splashStack.isEmpty()) {
            // New splashes loop from creation; startSplashes restarts the animation with a
            // listener on each reuse.
            splash = new AnimatedSprite(0, 0, splashAnim, vboM);
            splash.animate(100);
            attachChild(splash);
        } else {
            splash = splashStack.pop();
        }
        return splash;
    }

    /**
     * Adds the sprite back on the stack.
     */
    private synchronized void putSplash(AnimatedSprite sprite) {
        // Parking off screen hides the still-animating drop until it is popped and positioned
        // again.
        sprite.setPosition(-100, -100);
        splashStack.add(sprite);
    }


    // change all alpha values
    @Override
    public void setAlpha(float pAlpha) {
        // Forwarded so that the fade modifiers reach rain and clouds; lightning, shock and splash
        // sprites get no alpha from here.
        super.setAlpha(pAlpha);
        rain.setAlpha(pAlpha);
        clouds.setAlpha(pAlpha);
    }

    @Override
    public boolean contains(float pX, float pY) {
        // Touches hit the clouds' area only, and nothing is hit while disabled, including during
        // the fade-out.
        return isEnabled && clouds.contains(pX, pY);
    }

    /**
     * Delegate all touches to clouds
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Local coordinates pass straight through, which holds while the clouds sit at 0,0 inside
        // the storm.
        return isEnabled && clouds.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    public void addTarget(ArchetypeSprite archetypeSprite) {
        // Duplicates are kept; removeTarget drops only the first matching entry.
        targets.add(archetypeSprite);
    }

    public void removeTarget(ArchetypeSprite archetypeSprite) {
        targets.remove(archetypeSprite);
    }
}
