/*
 * A single-screen dice roller whose whole view tree is built in code, with custom views that draw
 * the background, the logo and each die face. The displayed roll lives in fields: values, total,
 * result line and accent colour. Preview and result paths write those fields, and
 * applyDisplayedState copies them into the views, so the same fields also feed state saving and
 * restoring. A roll plays a short series of timed random previews on the main-thread handler, then
 * takes the final values from DiceRoller. A banner ad is requested after the Mobile Ads SDK
 * initialises, and its container stays hidden until an ad loads.
 */
package com.brirorio.diceflare;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Views are built once in onCreate and only updated after that; the display fields are the source
 * of truth that every refresh reads from.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Bundle keys for the selector choice and the last shown roll, written in onSaveInstanceState
     * and read back in restoreState.
     */
    private static final String STATE_SELECTED_SIDES = "selected_sides";
    private static final String STATE_DICE_COUNT = "dice_count";
    private static final String STATE_DISPLAYED_VALUES = "displayed_values";
    private static final String STATE_DISPLAYED_TOTAL = "displayed_total";
    private static final String STATE_DISPLAYED_RESULT_LINE = "displayed_result_line";
    private static final String STATE_DISPLAYED_ACCENT = "displayed_accent";

    /**
     * Palette shared by the activity and the nested drawing views; the argb entries are
     * translucent so the painted background shows through panels and strokes.
     */
    private static final int INK = Color.rgb(8, 12, 15);
    private static final int PANEL = Color.argb(232, 18, 24, 27);
    private static final int PANEL_SOFT = Color.argb(184, 24, 30, 34);
    private static final int TEXT = Color.rgb(252, 248, 235);
    private static final int MUTED = Color.rgb(181, 187, 175);
    private static final int GOLD = Color.rgb(255, 194, 87);
    private static final int MINT = Color.rgb(91, 216, 183);
    private static final int CORAL = Color.rgb(255, 116, 94);
    private static final int SKY = Color.rgb(107, 177, 255);
    private static final int STROKE = Color.argb(58, 255, 255, 255);
    /**
     * Used both as the footer label text and as the URI the footer opens, so changing it changes
     * both.
     */
    private static final String PXL_RADIAL_URL = "https://studio.example";

    /**
     * One generator feeds preview values, strip jitter and the dice passed to DiceRoller.
     */
    private final Random random = new Random();
    /**
     * Bound to the main looper so posted roll frames can touch views directly; onDestroy clears
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by addSideButton so updateSelectionStyles can restyle every die chip in one pass.
     */
    private final ArrayList<MaterialButton> sideButtons = new ArrayList<>();
    /**
     * Holds one entry per die face shown in the strip; it is cleared and refilled, never replaced,
     * so its final modifier stays valid.
     */
    private final ArrayList<Integer> displayedValues = new ArrayList<>();

    private View stagePanel;
    private LinearLayout diceStrip;
    private TextView totalValue;
    private TextView resultLine;
    private TextView headerBadge;
    private TextView countValue;
    private MaterialButton rollButton;
    private MaterialButton minusButton;
    private MaterialButton plusButton;

    private FrameLayout adContainer;
    private AdView bannerAdView;

    /**
     * These defaults match initialValues (3 + 5 = 8) so a fresh screen shows a consistent two-D6
     * roll.
     */
    private int selectedSides = 6;
    private int diceCount = 2;
    private int displayedTotal = 8;
    private String displayedResultLine = "2D6 = 3 + 5";
    private int displayedAccent = MINT;
    /**
     * Incremented on each roll; posted frames compare against it and drop themselves if a newer
     * roll has started.
     */
    private int rollSequence = 0;
    /**
     * Blocks the side, count and roll controls while a roll animates.
     */
    private boolean rolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored before the views are built because the builders read selectedSides,
        // diceCount and displayedResultLine while creating text.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            rememberDisplayedState(initialValues(), MINT, "2D6 = 3 + 5");
        }

        // Order matters: applyDisplayedState and the update methods write into views that
        // buildInterface creates, so they must run after it.
        configureWindow();
        buildInterface();
        applyDisplayedState();
        updateSelectionStyles();
        updateCountViews();
        updateRollButtonDescription();
        // Ads start last, once adContainer exists, because the SDK callback posts onto that
        // container.
        initializeMobileAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bannerAdView is null until an ad view has been created, and again after a failed load.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass call, which mirrors the resume order in onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_SIDES, selectedSides);
        outState.putInt(STATE_DICE_COUNT, diceCount);
        // A copy is stored so that later edits to displayedValues do not affect the saved list.
        outState.putIntegerArrayList(STATE_DISPLAYED_VALUES, new ArrayList<>(displayedValues));
        outState.putInt(STATE_DISPLAYED_TOTAL, displayedTotal);
        outState.putString(STATE_DISPLAYED_RESULT_LINE, displayedResultLine);
        outState.putInt(STATE_DISPLAYED_ACCENT, displayedAccent);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending roll frames so none of them run against views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Each read falls back to the same defaults as the field initialisers when a key is missing.
     */
    private void restoreState(@NonNull Bundle savedInstanceState) {
        selectedSides = savedInstanceState.getInt(STATE_SELECTED_SIDES, 6);
        diceCount = savedInstanceState.getInt(STATE_DICE_COUNT, 2);
        displayedTotal = savedInstanceState.getInt(STATE_DISPLAYED_TOTAL, 8);
        displayedResultLine = savedInstanceState.getString(STATE_DISPLAYED_RESULT_LINE, "2D6 = 3 + 5");
        displayedAccent = savedInstanceState.getInt(STATE_DISPLAYED_ACCENT, MINT);

        ArrayList<Integer> restoredValues = savedInstanceState.getIntegerArrayList(STATE_DISPLAYED_VALUES);
        // An empty list would leave the dice strip blank, so the two-die starter roll is used
        // instead; the restored total and line are kept as they were.
        if (restoredValues == null || restoredValues.isEmpty()) {
            restoredValues = initialValues();
        }
        displayedValues.clear();
        displayedValues.addAll(restoredValues);
    }

    private void configureWindow() {
        Window window = getWindow();
        // Transparent status bar lets the painted background show under it; the navigation bar
        // takes the darkest palette colour.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(INK);
    }

    private void buildInterface() {
        FrameLayout root = new FrameLayout(this);

        // The background view goes in first so it draws under the scroll content and the ad bar.
        root.addView(new LuxeBackgroundView(this), fullFrame());

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // The large bottom padding keeps the footer reachable above the banner, which overlays the
        // bottom edge of the frame.
        content.setPadding(dp(20), dp(24), dp(20), dp(112));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        content.addView(createHeader());
        content.addView(space(18));
        content.addView(createStage());
        content.addView(space(18));
        content.addView(createDiceSelector());
        content.addView(space(14));
        content.addView(createCountSelector());
        content.addView(space(18));
        content.addView(createRollButton());
        content.addView(space(18));
        content.addView(createFooterLink());

        root.addView(scrollView, fullFrame());

        // The container is kept in a field because the ad callbacks show, hide and refill it
        // later.
        adContainer = createAdContainer();
        root.addView(adContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        ));

        setContentView(root);
    }

    @NonNull
    private FrameLayout createAdContainer() {
        FrameLayout container = new FrameLayout(this);
        container.setVisibility(View.GONE);
        container.setBackgroundColor(Color.argb(242, 8, 12, 15));
        container.setPadding(0, dp(4), 0, dp(4));
        return container;
    }

    @NonNull
    private View createHeader() {
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        AppMarkView mark = new AppMarkView(this);
        mark.setContentDescription("Diceflare logo");
        header.addView(mark, new LinearLayout.LayoutParams(dp(58), dp(58)));

        LinearLayout copy = new LinearLayout(this);
        copy.setOrientation(LinearLayout.VERTICAL);
        copy.setPadding(dp(14), 0, 0, 0);
        copy.addView(text(getString(R.string.app_name), 34, TEXT, Typeface.BOLD));
        copy.addView(text("Tap. Roll. Done.", 15, MUTED, Typeface.NORMAL));
        header.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // dice_label is a formatted string resource that takes the side count;
        // updateSelectionStyles rewrites it whenever the die changes.
        headerBadge = text(getString(R.string.dice_label, selectedSides), 16, INK, Typeface.BOLD);
        headerBadge.setGravity(Gravity.CENTER);
        headerBadge.setContentDescription("Selected die: D" + selectedSides);
        headerBadge.setBackground(round(GOLD, dp(8), 0, 0));
        header.addView(headerBadge, new LinearLayout.LayoutParams(dp(54), dp(42)));

        return header;
    }

    @NonNull
    private View createStage() {
        MaterialCardView card = card(PANEL, STROKE);
        // Kept so finishRoll can pulse the whole card when a result lands.
        stagePanel = card;

        LinearLayout stack = new LinearLayout(this);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setPadding(dp(18), dp(18), dp(18), dp(18));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout totalWrap = new LinearLayout(this);
        totalWrap.setOrientation(LinearLayout.VERTICAL);
        totalWrap.addView(label("TOTAL"));
        // The literal "8" is only a placeholder; applyDisplayedState overwrites it in onCreate.
        totalValue = text("8", 78, TEXT, Typeface.BOLD);
        totalValue.setIncludeFontPadding(false);
        totalValue.setContentDescription("Total 8");
        totalWrap.addView(totalValue);
        resultLine = text(displayedResultLine, 16, MUTED, Typeface.BOLD);
        // Large dice counts produce long "a + b + …" lines, so wrapping is capped at three lines.
        resultLine.setMaxLines(3);
        totalWrap.addView(resultLine);
        top.addView(totalWrap, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
        ));

        DieFaceView decorativeDie = new DieFaceView(this);
        // Fixed D20 showing 20 in gold; it never changes with the selected die.
        decorativeDie.setDie(20, 20, GOLD);
        decorativeDie.setContentDescription("Decorative D20");
        top.addView(decorativeDie, new LinearLayout.LayoutParams(dp(84), dp(84)));

        stack.addView(top);
        stack.addView(space(16));

        // The dice strip scrolls sideways so any number of faces fits without shrinking them.
        HorizontalScrollView strip = new HorizontalScrollView(this);
        strip.setHorizontalScrollBarEnabled(false);
        strip.setOverScrollMode(View.OVER_SCROLL_NEVER);
        diceStrip = new LinearLayout(this);
        diceStrip.setOrientation(LinearLayout.HORIZONTAL);
        diceStrip.setGravity(Gravity.CENTER_VERTICAL);
        strip.addView(diceStrip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        stack.addView(strip, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        card.addView(stack);
        return card;
    }

    @NonNull
    private View createDiceSelector() {
        LinearLayout section = section("DIE");
        LinearLayout firstRow = new LinearLayout(this);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setGravity(Gravity.CENTER_VERTICAL);
        addSideButton(firstRow, 4, false);
        addSideButton(firstRow, 6, false);
        addSideButton(firstRow, 8, false);
        // The last flag removes the right margin on the final chip of a row so the row ends flush.
        addSideButton(firstRow, 10, true);

        section.addView(firstRow);
        section.addView(space(8));

        LinearLayout secondRow = new LinearLayout(this);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER_VERTICAL);
        addSideButton(secondRow, 12, false);
        addSideButton(secondRow, 20, false);
        // The second row has three chips against four in the first, so with equal weights its
        // chips come out wider.
        addSideButton(secondRow, 100, true);
        section.addView(secondRow);
        return section;
    }

    /**
     * Adds one weighted chip to a row and registers it in sideButtons; the side count is stored as
     * the view tag so the click handler and styling code can read it back.
     */
    private void addSideButton(@NonNull LinearLayout row, int sides, boolean last) {
        MaterialButton button = chip("D" + sides);
        button.setTag(sides);
        button.setContentDescription("Select a " + sides + "-sided die");
        button.setOnClickListener(view -> {
            // Ignored mid-roll so the die type cannot change between preview frames and the final
            // result.
            if (rolling) {
                return;
            }
            // The tag holds a boxed Integer, which the cast unboxes.
            selectedSides = (int) view.getTag();
            updateSelectionStyles();
            // Picking a die shows fresh random faces for the new type in the sky accent instead of
            // keeping values that may exceed the new side count.
            showPreview(randomPreviewValues(), SKY, diceCount + "D" + selectedSides + " ready");
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1);
        params.setMargins(0, 0, last ? 0 : dp(8), 0);
        row.addView(button, params);
        sideButtons.add(button);
    }

    @NonNull
    private View createCountSelector() {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);

        row.addView(label("DICE"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        minusButton = iconButton("-");
        minusButton.setContentDescription("Remove one die");
        // Both buttons pass the raw neighbour count; setDiceCount does the clamping and the
        // no-change check.
        minusButton.setOnClickListener(view -> setDiceCount(diceCount - 1));
        row.addView(minusButton, new LinearLayout.LayoutParams(dp(46), dp(46)));

        countValue = text(String.valueOf(diceCount), 24, TEXT, Typeface.BOLD);
        countValue.setGravity(Gravity.CENTER);
        countValue.setContentDescription("Dice count: " + diceCount);
        row.addView(countValue, new LinearLayout.LayoutParams(dp(58), dp(46)));

        plusButton = iconButton("+");
        plusButton.setContentDescription("Add one die");
        plusButton.setOnClickListener(view -> setDiceCount(diceCount + 1));
        row.addView(plusButton, new LinearLayout.LayoutParams(dp(46), dp(46)));
        return row;
    }

    @NonNull
    private View createRollButton() {
        rollButton = new MaterialButton(this);
        rollButton.setText(getString(R.string.action_roll));
        rollButton.setTextSize(20);
        rollButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        rollButton.setTextColor(INK);
        rollButton.setAllCaps(false);
        rollButton.setGravity(Gravity.CENTER);
        rollButton.setIconResource(R.drawable.ic_roll);
        rollButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
        rollButton.setIconTint(ColorStateList.valueOf(INK));
        rollButton.setIconPadding(dp(10));
        rollButton.setCornerRadius(dp(8));
        rollButton.setBackgroundTintList(ColorStateList.valueOf(GOLD));
        rollButton.setMinHeight(dp(62));
        rollButton.setOnClickListener(view -> rollDice());
        return rollButton;
    }

    @NonNull
    private View createFooterLink() {
        TextView footerLink = text(PXL_RADIAL_URL, 12, MUTED, Typeface.BOLD);
        footerLink.setGravity(Gravity.CENTER);
        footerLink.setAlpha(0.72f);
        footerLink.setPadding(0, dp(8), 0, dp(4));
        footerLink.setContentDescription("Open studio.example");
        // Link tap opens the address through a view intent.
        footerLink.setOnClickListener(view -> openBriroRioSite());
        return footerLink;
    }

    @NonNull
    private LinearLayout section(@NonNull String title) {
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        section.addView(label(title), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        ((LinearLayout.LayoutParams) section.getChildAt(0).getLayoutParams()).setMargins(0, 0, 0, dp(10));
        return section;
    }

    /**
     * Runs a roll in two timed phases: nine preview frames 45 ms apart, at 0, 45 … 360 ms, then
     * the final result at 470 ms. Every posted task captures rollId so it can tell whether it is
     * stale.
     */
    private void rollDice() {
        if (rolling) {
            return;
        }

        // Set before any posting so a second tap in the same frame returns at the guard above.
        rolling = true;
        final int rollId = ++rollSequence;
        setRollingState(true);
        rollButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        for (int i = 0; i < 9; i++) {
            handler.postDelayed(() -> {
                // A frame from an older roll finds rollSequence moved on and does nothing.
                if (rollId != rollSequence) {
                    return;
                }
                showPreview(randomPreviewValues(), CORAL, getString(R.string.action_rolling));
                animateDiceStrip();
            }, i * 45);
        }

        // 470 ms falls after the last preview frame at 360 ms, so the final values always replace
        // the previews.
        handler.postDelayed(() -> {
            if (rollId != rollSequence) {
                return;
            }
            finishRoll();
        }, 470);
    }

    /**
     * Final values come from DiceRoller in NORMAL mode, and its kept values and total are shown.
     * Unlike previews, the total is taken from the result rather than summed here.
     */
    private void finishRoll() {
        DiceRoller.RollResult result = DiceRoller.roll(random, selectedSides, diceCount, DiceRoller.Mode.NORMAL);
        String line = diceCount + "D" + selectedSides + " = " + formatValues(result.kept.values);
        showResult(result.kept.values, result.kept.total, line, MINT);
        // Clearing rolling re-enables the controls only after the final faces are drawn.
        setRollingState(false);
        pulse(stagePanel);
    }

    /**
     * Changes the number of dice, clamped to DiceRoller.MIN_DICE..MAX_DICE. A request past either
     * bound clamps to the current count and returns without redrawing; otherwise a fresh preview
     * is shown for the new count.
     */
    private void setDiceCount(int count) {
        if (rolling) {
            return;
        }
        int clamped = Math.max(DiceRoller.MIN_DICE, Math.min(DiceRoller.MAX_DICE, count));
        if (clamped == diceCount) {
            return;
        }
        diceCount = clamped;
        updateCountViews();
        updateRollButtonDescription();
        showPreview(randomPreviewValues(), SKY, diceCount + "D" + selectedSides + " ready");
    }

    /**
     * Previews derive their total by summing the values, so the shown total always matches the
     * faces.
     */
    private void showPreview(@NonNull List<Integer> values, int accent, @NonNull String line) {
        rememberDisplayedState(values, accent, line);
        applyDisplayedState();
    }

    /**
     * Unlike rememberDisplayedState, the total here is supplied by the caller rather than
     * recomputed.
     */
    private void showResult(@NonNull List<Integer> values, int total, @NonNull String line, int accent) {
        displayedValues.clear();
        displayedValues.addAll(values);
        displayedTotal = total;
        displayedResultLine = line;
        displayedAccent = accent;
        applyDisplayedState();
    }

    /**
     * Writes only the fields and touches no views, which lets onCreate call it before the views
     * exist.
     */
    private void rememberDisplayedState(@NonNull List<Integer> values, int accent, @NonNull String line) {
        displayedValues.clear();
        displayedValues.addAll(values);
        displayedTotal = sum(values);
        displayedResultLine = line;
        displayedAccent = accent;
    }

    private void applyDisplayedState() {
        totalValue.setText(String.valueOf(displayedTotal));
        totalValue.setContentDescription("Total " + displayedTotal);
        resultLine.setText(displayedResultLine);
        // Faces are redrawn with the current selectedSides, so a restored roll is drawn with the
        // restored die type.
        renderDiceFaces(displayedValues, selectedSides, displayedAccent);
    }

    private void updateSelectionStyles() {
        for (MaterialButton button : sideButtons) {
            int value = (int) button.getTag();
            boolean selected = value == selectedSides;
            button.setTextColor(selected ? INK : TEXT);
            button.setStrokeColor(ColorStateList.valueOf(selected ? GOLD : STROKE));
            button.setBackgroundTintList(ColorStateList.valueOf(selected ? GOLD : PANEL_SOFT));
            // Enabled state follows rolling, so setRollingState refreshes the chips through this
            // method.
            button.setEnabled(!rolling);
        }
        // Guarded because headerBadge is assigned inside buildInterface.
        if (headerBadge != null) {
            headerBadge.setText(getString(R.string.dice_label, selectedSides));
            headerBadge.setContentDescription("Selected die: D" + selectedSides);
        }
        updateRollButtonDescription();
    }

    private void updateCountViews() {
        countValue.setText(String.valueOf(diceCount));
        countValue.setContentDescription("Dice count: " + diceCount);
        // The minus button goes disabled at the lower bound and plus at the upper bound, and both
        // while rolling; the alpha below dims whichever is disabled.
        minusButton.setEnabled(!rolling && diceCount > DiceRoller.MIN_DICE);
        plusButton.setEnabled(!rolling && diceCount < DiceRoller.MAX_DICE);
        minusButton.setAlpha(minusButton.isEnabled() ? 1f : 0.42f);
        plusButton.setAlpha(plusButton.isEnabled() ? 1f : 0.42f);
    }

    private void setRollingState(boolean isRolling) {
        rolling = isRolling;
        rollButton.setEnabled(!isRolling);
        // Button label swaps between the roll and rolling strings, matching the preview line used
        // during a roll.
        rollButton.setText(getString(isRolling ? R.string.action_rolling : R.string.action_roll));
        rollButton.setAlpha(isRolling ? 0.74f : 1f);
        updateSelectionStyles();
        updateCountViews();
    }

    private void updateRollButtonDescription() {
        // Guarded because updateSelectionStyles can run before createRollButton has assigned the
        // button.
        if (rollButton != null) {
            rollButton.setContentDescription("Roll " + diceCount + "D" + selectedSides);
        }
    }

    /**
     * Rebuilds the strip from scratch, with one new 64 dp face per value, so the face count always
     * equals the list size.
     */
    private void renderDiceFaces(@NonNull List<Integer> values, int sides, int accent) {
        diceStrip.removeAllViews();
        for (int value : values) {
            DieFaceView face = new DieFaceView(this);
            face.setDie(sides, value, accent);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(64), dp(64));
            params.setMargins(0, 0, dp(10), 0);
            diceStrip.addView(face, params);
        }
    }

    @NonNull
    private ArrayList<Integer> initialValues() {
        ArrayList<Integer> values = new ArrayList<>();
        values.add(3);
        values.add(5);
        return values;
    }

    @NonNull
    private ArrayList<Integer> randomPreviewValues() {
        ArrayList<Integer> values = new ArrayList<>(diceCount);
        for (int i = 0; i < diceCount; i++) {
            values.add(random.nextInt(selectedSides) + 1);
        }
        return values;
    }

    private int sum(@NonNull List<Integer> values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    @NonNull
    private String formatValues(@NonNull List<Integer> values) {
        // Joins values with " + ", so [3, 5] becomes "3 + 5" and a single value has no separator.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(" + ");
            }
            builder.append(values.get(i));
        }
        return builder.toString();
    }

    /**
     * Jitters each face: nextInt(20) - 10 gives a rotation of -10..9 degrees, and each axis scales
     * by 0.96..1.06. The faces are replaced on the next render, so no reset is needed.
     */
    private void animateDiceStrip() {
        for (int i = 0; i < diceStrip.getChildCount(); i++) {
            View child = diceStrip.getChildAt(i);
            child.setRotation(random.nextInt(20) - 10);
            child.setScaleX(0.96f + random.nextFloat() * 0.1f);
            child.setScaleY(0.96f + random.nextFloat() * 0.1f);
        }
    }

    /**
     * Grows the view by 1.5% on both axes and back to 1 over 220 ms as a landing cue.
     */
    private void pulse(@NonNull View view) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.015f, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.015f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(220);
        set.start();
    }

    private void openBriroRioSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PXL_RADIAL_URL));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app can open the link; ignore the tap.
        }
    }

    private void initializeMobileAds() {
        // The container is captured as a field, so the check avoids posting when the UI was never
        // built. Posting defers the load onto the container's UI thread.
        MobileAds.initialize(this, status -> {
            if (adContainer != null) {
                adContainer.post(this::loadBannerAd);
            }
        });
    }

    private void loadBannerAd() {
        if (adContainer == null) {
            return;
        }

        // Any earlier ad view is destroyed before it is replaced so only one is alive.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_ad_unit_id));
        adView.setAdSize(getAnchoredAdaptiveBannerSize());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container starts GONE, so the bar only takes space once an ad has actually
                // loaded.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                adContainer.setVisibility(View.GONE);
                adContainer.removeAllViews();
                adView.destroy();
                // The identity check keeps a late failure from an older ad from clearing a newer
                // one that has since been stored.
                if (bannerAdView == adView) {
                    bannerAdView = null;
                }
            }
        });

        bannerAdView = adView;
        adContainer.removeAllViews();
        adContainer.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
        adView.loadAd(new AdRequest.Builder().build());
    }

    @NonNull
    private AdSize getAnchoredAdaptiveBannerSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // A GONE container measures 0 wide, so the screen width is used instead. For example, 1080
        // px at density 2.75 gives 392 dp, and the cast truncates.
        int adWidth = adContainer == null ? 0 : adContainer.getWidth();
        if (adWidth == 0) {
            adWidth = displayMetrics.widthPixels;
        }
        // Max with 1 keeps the requested width positive.
        int adWidthDp = Math.max(1, (int) (adWidth / displayMetrics.density));
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
    }

    @NonNull
    private MaterialCardView card(int fill, int stroke) {
        MaterialCardView card = new MaterialCardView(this);
        card.setRadius(dp(8));
        card.setCardBackgroundColor(fill);
        card.setStrokeWidth(dp(1));
        card.setStrokeColor(stroke);
        card.setCardElevation(dp(3));
        card.setUseCompatPadding(false);
        return card;
    }

    @NonNull
    private MaterialButton chip(@NonNull String text) {
        MaterialButton button = new MaterialButton(this);
        button.setText(text);
        // Shared chip style; iconButton builds on it and updateSelectionStyles later overrides the
        // colours for the selected state.
        button.setAllCaps(false);
        button.setTextSize(14);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextColor(TEXT);
        button.setCornerRadius(dp(8));
        button.setStrokeWidth(dp(1));
        button.setStrokeColor(ColorStateList.valueOf(STROKE));
        button.setBackgroundTintList(ColorStateList.valueOf(PANEL_SOFT));
        return button;
    }

    @NonNull
    private MaterialButton iconButton(@NonNull String text) {
        MaterialButton button = chip(text);
        button.setTextSize(22);
        // Removing the default vertical insets lets the text fill the square 46 dp button.
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setMinWidth(dp(46));
        return button;
    }

    @NonNull
    private TextView label(@NonNull String text) {
        // Locale.US keeps upper-casing stable regardless of device language.
        return text(text.toUpperCase(Locale.US), 12, MUTED, Typeface.BOLD);
    }

    @NonNull
    private TextView text(@NonNull String body, float sizeSp, int color, int style) {
        TextView view = new TextView(this);
        view.setText(body);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, style);
        view.setIncludeFontPadding(true);
        return view;
    }

    @NonNull
    private View space(int heightDp) {
        View view = new Space(this);
        // Width 1 px is enough, since only the height spaces the vertical stack.
        view.setLayoutParams(new LinearLayout.LayoutParams(1, dp(heightDp)));
        return view;
    }

    @NonNull
    private FrameLayout.LayoutParams fullFrame() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    @NonNull
    private GradientDrawable round(int fill, int radius, int stroke, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radius);
        // Zero width skips the border entirely; the header badge uses this to get a fill-only
        // rounded shape.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, stroke);
        }
        return drawable;
    }

    /**
     * Converts dp to pixels and rounds; at density 2.0, dp(18) is 36.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Paints the full-screen backdrop: a diagonal three-stop gradient, two translucent colour
     * bands and faint slanted lines.
     */
    private static final class LuxeBackgroundView extends View {
        private static final int[] BACKGROUND_COLORS = new int[]{
                Color.rgb(7, 11, 15),
                Color.rgb(18, 29, 28),
                Color.rgb(38, 30, 20)
        };
        private static final float[] BACKGROUND_STOPS = new float[]{0.0f, 0.58f, 1.0f};

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Shader backgroundShader;

        LuxeBackgroundView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The gradient spans corner to corner, so it is rebuilt whenever the size changes.
            backgroundShader = new LinearGradient(
                    0,
                    0,
                    w,
                    h,
                    BACKGROUND_COLORS,
                    BACKGROUND_STOPS,
                    Shader.TileMode.CLAMP
            );
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            int w = getWidth();
            int h = getHeight();

            paint.setShader(backgroundShader);
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(null);

            paint.setColor(Color.argb(36, 255, 194, 87));
            path.reset();
            // The band's corners lie outside the view, with negative x and y and widths beyond
            // 1.0, so it reads as a strip crossing the top edge rather than a shape with visible
            // ends.
            path.moveTo(-w * 0.2f, h * 0.16f);
            path.lineTo(w * 0.9f, -h * 0.08f);
            path.lineTo(w * 1.1f, h * 0.04f);
            path.lineTo(-w * 0.1f, h * 0.29f);
            path.close();
            canvas.drawPath(path, paint);

            paint.setColor(Color.argb(28, 91, 216, 183));
            path.reset();
            path.moveTo(w * 0.15f, h * 0.88f);
            path.lineTo(w * 1.15f, h * 0.58f);
            path.lineTo(w * 1.3f, h * 0.73f);
            path.lineTo(w * 0.35f, h * 1.02f);
            path.close();
            canvas.drawPath(path, paint);

            paint.setColor(Color.argb(20, 255, 255, 255));
            paint.setStrokeWidth(1.0f);
            // Lines start every 42 px along the top and end 18% of the height further left at the
            // bottom, so all of them lean the same way.
            for (int x = 0; x < w; x += 42) {
                canvas.drawLine(x, 0, x - h * 0.18f, h, paint);
            }
        }
    }

    /**
     * Draws one die: a filled, shadowed shape in the accent gradient, a white outline, then pips
     * for a six-sided die or the value as text otherwise.
     */
    private static final class DieFaceView extends View {
        private static final Typeface DIE_TYPEFACE = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final Path path = new Path();
        private int sides = 6;
        private int value = 1;
        private int accent = GOLD;
        private String valueText = "1";
        private Shader faceShader;

        DieFaceView(@NonNull Context context) {
            super(context);
            // Shadow layers on shapes other than text are not drawn by hardware acceleration on
            // older platform versions, so this view renders in a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        void setDie(int newSides, int newValue, int newAccent) {
            sides = newSides;
            value = newValue;
            accent = newAccent;
            valueText = String.valueOf(newValue);
            // Before layout the size is 0, so updateBounds returns early, the rect stays empty and
            // no shader is built; onSizeChanged fills both in later.
            updateBounds(getWidth(), getHeight());
            updateFaceShader();
            setContentDescription(newSides + "-sided die: " + newValue);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateBounds(w, h);
            updateFaceShader();
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());

            paint.setStyle(Paint.Style.FILL);
            paint.setShadowLayer(size * 0.09f, 0, size * 0.04f, Color.argb(120, 0, 0, 0));
            // Without a shader, because the view was not yet sized, the face falls back to the
            // flat accent colour.
            if (faceShader != null) {
                paint.setShader(faceShader);
            } else {
                paint.setColor(accent);
            }
            drawShape(canvas);

            // Shader and shadow are cleared so the outline pass draws as a plain stroke on top of
            // the same shape.
            paint.setShader(null);
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.035f);
            paint.setColor(Color.argb(170, 255, 255, 255));
            drawShape(canvas);

            // Pips cover values up to 6 only; any other value or die type shows the number.
            if (sides == 6 && value <= 6) {
                drawPips(canvas, size);
            } else {
                drawNumber(canvas, size);
            }
        }

        private void drawShape(@NonNull Canvas canvas) {
            // Six- and hundred-sided dice share a rounded square; every other count becomes a
            // polygon.
            if (sides == 6 || sides == 100) {
                canvas.drawRoundRect(rect, rect.width() * 0.16f, rect.width() * 0.16f, paint);
                return;
            }

            path.reset();
            // Vertex count by die: 4 to 3, 8 to 4, 10 to 5, 12 to 6, and 20 or anything else to 8.
            int pointCount = sides == 4 ? 3 : sides == 8 ? 4 : sides == 10 ? 5 : sides == 12 ? 6 : 8;
            // A triangle starts at the top point. Other polygons rotate back half a step so a flat
            // edge sits on top: with 4 points the offset is -135°, giving corners at -135, -45, 45
            // and 135 degrees, which is a level square.
            double angleOffset = sides == 4 ? -Math.PI / 2 : -Math.PI / 2 - Math.PI / pointCount;
            float cx = rect.centerX();
            float cy = rect.centerY();
            float rx = rect.width() / 2f;
            float ry = rect.height() / 2f;
            for (int i = 0; i < pointCount; i++) {
                double angle = angleOffset + (Math.PI * 2 * i / pointCount);
                float x = cx + (float) Math.cos(angle) * rx;
                float y = cy + (float) Math.sin(angle) * ry;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        private void drawNumber(@NonNull Canvas canvas, float size) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(INK);
            paint.setTypeface(DIE_TYPEFACE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Three-digit values get a smaller size so "100" fits inside the face.
            paint.setTextSize(size * (value >= 100 ? 0.31f : 0.38f));

            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred vertically on the rect.
            float baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(valueText, rect.centerX(), baseline, paint);
        }

        /**
         * Fits a centred square of the shorter side, inset 8% all round. For 176 × 176 px the
         * inset is 14.08, so the rect runs from 14.08 to 161.92 on both axes.
         */
        private void updateBounds(float w, float h) {
            if (w <= 0 || h <= 0) {
                return;
            }
            float s = Math.min(w, h);
            float inset = s * 0.08f;
            rect.set((w - s) / 2f + inset, (h - s) / 2f + inset,
                    (w + s) / 2f - inset, (h + s) / 2f - inset);
        }

        /**
         * The gradient runs corner to corner of the face rect, so it must be rebuilt after both
         * bounds and accent change.
         */
        private void updateFaceShader() {
            if (rect.isEmpty()) {
                return;
            }
            faceShader = new LinearGradient(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom,
                    lighten(accent),
                    darken(accent),
                    Shader.TileMode.CLAMP
            );
        }

        /**
         * Pips sit on a 3×3 grid at 28% in from each edge. Odd values add the centre pip, 2 and up
         * add one diagonal, 4 and up add the other, and 6 adds the middle pair. For 5 that is
         * centre plus both diagonals, five pips.
         */
        private void drawPips(@NonNull Canvas canvas, float size) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(INK);
            float radius = size * 0.055f;
            float left = rect.left + rect.width() * 0.28f;
            float center = rect.centerX();
            float right = rect.right - rect.width() * 0.28f;
            float top = rect.top + rect.height() * 0.28f;
            float middle = rect.centerY();
            float bottom = rect.bottom - rect.height() * 0.28f;

            if (value == 1 || value == 3 || value == 5) {
                canvas.drawCircle(center, middle, radius, paint);
            }
            if (value >= 2) {
                canvas.drawCircle(left, top, radius, paint);
                canvas.drawCircle(right, bottom, radius, paint);
            }
            if (value >= 4) {
                canvas.drawCircle(right, top, radius, paint);
                canvas.drawCircle(left, bottom, radius, paint);
            }
            if (value == 6) {
                canvas.drawCircle(left, middle, radius, paint);
                canvas.drawCircle(right, middle, radius, paint);
            }
        }

        /**
         * Scales each channel by 1.12, adds 22 and caps at 255. MINT (91, 216, 183) becomes (123,
         * 255, 226), with green clamped.
         */
        private int lighten(int color) {
            return Color.rgb(
                    Math.min(255, (int) (Color.red(color) * 1.12f + 22)),
                    Math.min(255, (int) (Color.green(color) * 1.12f + 22)),
                    Math.min(255, (int) (Color.blue(color) * 1.12f + 22))
            );
        }

        /**
         * Scales each channel by 0.72 and truncates, so MINT becomes (65, 155, 131).
         */
        private int darken(int color) {
            return Color.rgb(
                    Math.max(0, (int) (Color.red(color) * 0.72f)),
                    Math.max(0, (int) (Color.green(color) * 0.72f)),
                    Math.max(0, (int) (Color.blue(color) * 0.72f))
            );
        }
    }

    /**
     * Draws the header logo: a gold-to-mint rounded square with a dark tilted inner tile carrying
     * three diagonal pips.
     */
    private static final class AppMarkView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private Shader markShader;

        AppMarkView(@NonNull Context context) {
            super(context);
            // Software layer as in DieFaceView, which keeps the two custom views rendering the
            // same way.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float size = Math.min(w, h);
            markShader = new LinearGradient(0, 0, size, size, GOLD, MINT, Shader.TileMode.CLAMP);
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            float s = Math.min(getWidth(), getHeight());
            rect.set(0, 0, s, s);
            paint.setShader(markShader);
            canvas.drawRoundRect(rect, s * 0.18f, s * 0.18f, paint);

            paint.setShader(null);
            paint.setColor(Color.argb(230, 8, 12, 15));
            rect.set(s * 0.19f, s * 0.19f, s * 0.81f, s * 0.81f);
            // The save/restore pair confines the -12° tilt to the inner tile and its pips, leaving
            // later draws unrotated.
            canvas.save();
            canvas.rotate(-12, s / 2f, s / 2f);
            canvas.drawRoundRect(rect, s * 0.12f, s * 0.12f, paint);

            paint.setColor(TEXT);
            float pip = s * 0.055f;
            // Three pips along the tile's diagonal, at 35%, 50% and 65% of the size.
            canvas.drawCircle(s * 0.35f, s * 0.35f, pip, paint);
            canvas.drawCircle(s * 0.50f, s * 0.50f, pip, paint);
            canvas.drawCircle(s * 0.65f, s * 0.65f, pip, paint);
            canvas.restore();
        }
    }
}
