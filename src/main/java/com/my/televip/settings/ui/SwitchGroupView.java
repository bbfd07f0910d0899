/*
 * Builds a collapsible settings group: a master switch row on top, with a hidden column underneath
 * holding one child switch row per type-1 child of a ConfigItem. addChildren must run to bind the
 * group; until then a tap on the master's switch side does nothing. The master and the children
 * share state through optionSwitches and optionItems, which stay index-aligned. showGroupState
 * recomputes the master's count title and checked look from the child rows after each change.
 * Tapping the master on its toggle side flips every child, and tapping elsewhere expands or
 * collapses the child column with a height animation.
 */
package com.my.televip.settings.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.my.televip.Configs.ConfigItem;
import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * A switch group row: the group master switch plus its child switches revealed underneath
 * with an animated expand/collapse.
 */
public final class SwitchGroupView extends LinearLayout {

    /**
     * Length in milliseconds of each expand or collapse height animation.
     */
    private static final int ANIMATION_MS = 220;

    private final SwitchRowView groupSwitch;
    private final LinearLayout options;
    /**
     * Rows and config items are added in pairs, so index i in both lists refers to the same child.
     */
    private final List<SwitchRowView> optionSwitches = new ArrayList<>();
    private final List<ConfigItem> optionItems = new ArrayList<>();

    private boolean open;
    private boolean divider;
    /**
     * Remembers where the last press on the master row began; -1 means no press has been seen yet.
     */
    private float lastTouchX = -1f;
    private ConfigItem group;
    private ValueAnimator heightAnimator;

    public SwitchGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        groupSwitch = new SwitchRowView(context);
        groupSwitch.setBackground(SettingsCells.rowRipple());
        addView(groupSwitch, matchWidth());

        options = new LinearLayout(context);
        options.setOrientation(VERTICAL);
        options.setVisibility(GONE);
        addView(options, matchWidth());

        // Returns false so the row still handles the press itself and fires its click listener
        // with lastTouchX already set.
        groupSwitch.setOnTouchListener((view, ev) -> {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchX = ev.getX();
            }
            return false;
        });
        groupSwitch.setOnClickListener(view -> {
            // A click without a recorded press, such as one from the keyboard or an accessibility
            // action, leaves lastTouchX at -1 and only opens or closes the group.
            if (lastTouchX >= 0 && groupSwitch.onSwitchSide(lastTouchX)) {
                switchAll();
            } else {
                setOpen(!open);
            }
        });
    }

    /**
     * Treats the children as one switch: if any child is on, all go off, and if none is on, all go
     * on. With 2 of 5 on, every child is set off and the title reads 0/5; with 0 of 5 on, all
     * become on and it reads 5/5.
     */
    private void switchAll() {
        if (group == null) {
            return;
        }
        boolean any = false;
        for (SwitchRowView sw : optionSwitches) {
            any |= sw.isChecked();
        }
        boolean allOn = !any;
        for (int i = 0; i < optionSwitches.size(); i++) {
            optionSwitches.get(i).setChecked(allOn);
            optionItems.get(i).setEnable(allOn);
        }
        // The group state is refreshed before the children's run calls, so the parent's enable
        // flag already matches when they execute.
        showGroupState(group);
        // run is called on every child, including those whose value did not change.
        for (ConfigItem child : optionItems) {
            child.run();
        }
    }

    /**
     * Rebuilds the child rows from scratch, so calling it again with another parent replaces the
     * earlier rows and their state.
     */
    public void addChildren(ConfigItem parent) {
        group = parent;
        optionSwitches.clear();
        optionItems.clear();
        options.removeAllViews();

        Context context = getContext();
        // Child rows are pushed 20dp further in on the start side, which is the right side in RTL
        // and the left side otherwise.
        int indent = AndroidUtilities.dp(20f);
        List<ConfigItem> children = new ArrayList<>();
        for (ConfigItem child : parent.getChildren()) {
            // only plain switch children (type 1) are shown
            if (child != null && child.getType() == 1) {
                children.add(child);
            }
        }
        for (int i = 0; i < children.size(); i++) {
            final ConfigItem child = children.get(i);
            SwitchRowView row = new SwitchRowView(context);
            row.set(Translator.get(child.getKey()), SettingsAdapter.describe(child), child.isEnable());
            row.setBackground(SettingsCells.rowRipple());
            if (Translator.isRTL()) {
                row.setPadding(row.getPaddingLeft(), row.getPaddingTop(),
                        row.getPaddingRight() + indent, row.getPaddingBottom());
            } else {
                row.setPadding(row.getPaddingLeft() + indent, row.getPaddingTop(),
                        row.getPaddingRight(), row.getPaddingBottom());
            }
            // Every row but the last gets a divider; the last follows the group's own divider
            // flag, which setDivider can change later.
            row.setDivider(i < children.size() - 1 || divider);
            options.addView(row, matchWidth());
            optionSwitches.add(row);
            optionItems.add(child);

            // A child tap flips only that row, stores the new value on the item, recounts the
            // group, then runs the item.
            row.setOnClickListener(v -> {
                boolean checked = !row.isChecked();
                row.setChecked(checked);
                child.setEnable(checked);
                showGroupState(parent);
                child.run();
            });
        }
        showGroupState(parent);
    }

    /**
     * The master row shows a divider while open, splitting it from the children, or when the group
     * itself should have one.
     */
    public void setDivider(boolean divider) {
        this.divider = divider;
        groupSwitch.setDivider(open || divider);
        if (!optionSwitches.isEmpty()) {
            optionSwitches.get(optionSwitches.size() - 1).setDivider(divider);
        }
    }

    /**
     * Counts the checked child rows, marks the parent enabled when at least one is on, and titles
     * the master as key plus count, e.g. "Key 2/5". set is given the master's current checked
     * value so rebinding the text does not move the toggle; the animated setChecked that follows
     * runs only when the count disagrees with it.
     */
    private void showGroupState(ConfigItem parent) {
        int on = 0;
        for (SwitchRowView sw : optionSwitches) {
            if (sw.isChecked()) {
                on++;
            }
        }
        parent.setEnable(on > 0);
        String title = Translator.get(parent.getKey()) + " " + on + "/" + optionSwitches.size();
        boolean checked = groupSwitch.isChecked();
        groupSwitch.set(title, SettingsAdapter.describe(parent), checked);
        if (checked != (on > 0)) {
            groupSwitch.setChecked(on > 0);
        }
    }

    /**
     * Repeated calls with the same state return early, so no animation restarts.
     */
    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        groupSwitch.setDivider(open || divider);
        if (open) {
            options.setVisibility(VISIBLE);
            // The column is measured at the group's width with unbounded height to learn its full
            // height before it is laid out, which gives the expand target.
            options.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            animateHeight(0, options.getMeasuredHeight());
        } else {
            // Collapse starts from the current on-screen height, so it also works while an expand
            // is still running.
            animateHeight(options.getHeight(), 0);
        }
    }

    private void animateHeight(int from, int to) {
        // A running expand or collapse stops, so it cannot end by hiding or resizing the options.
        if (heightAnimator != null) heightAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(ANIMATION_MS);
        heightAnimator = animator;
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(anim -> {
            int value = (int) anim.getAnimatedValue();
            ViewGroup.LayoutParams lp = options.getLayoutParams();
            // Only a finished collapse resets the height to WRAP_CONTENT and hides the column, so
            // the next expand starts from a gone, unconstrained column.
            boolean done = to == 0 && value == 0;
            lp.height = done ? LayoutParams.WRAP_CONTENT : value;
            options.setLayoutParams(lp);
            if (done) {
                options.setVisibility(GONE);
            }
        });
        animator.start();
    }

    /**
     * Full-width, content-height params shared by the master row, the column and each child row.
     */
    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
