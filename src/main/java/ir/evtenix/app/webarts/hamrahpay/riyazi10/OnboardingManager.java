/*
 * Runs a spotlight tour using static state shared by every caller. currentStep decides which entry
 * method may act, activeSpotlight holds the overlay to remove, and the intro_shown preference
 * blocks the tour from starting again. tryShowBookListStep acts at step 0 or 1; its button sets
 * step 2 and clicks the book. tryShowChapterStep acts only at step 2; its button sets step 3 and
 * clicks the chapter. tryShowToolsStep acts only at step 3 and walks TOOL_INTROS one button press
 * at a time. Each step polls its grid every 200 ms, up to 15 retries, until the target cell has
 * been laid out.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * ============================================================
 *  OnboardingManager — مدیریت نمایش فقط-یکبار Spotlight Tour
 * ============================================================
 *
 *  ترتیب نمایش (هر کدام با onClick به مرحله بعد):
 *  Step 1 → لیست کتابها
 *  Step 2 → لیست فصلها
 *  Step 3 → دیالوگ ابزارها (۶ آیتم)
 *
 *  Step 3 برای هر ابزار یک Spotlight جداگانه با onClick
 *  نشون میده. کاربر «بعدی» یا «شروع کنید» رو بزنه → مرحله بعد.
 * ============================================================
 */
public class OnboardingManager {

    /**
     * The value is 0 before the tour and after the tools step finishes, 1 while the book spotlight
     * is up, 2 once the chapter step is pending, and 3 during the tools step.
     */
    public static int currentStep = 0;

    /**
     * Keeps the spotlight currently on screen so dismissActive can remove it. Each button handler
     * calls dismissActive before moving on.
     */
    private static SpotlightView activeSpotlight = null;

    // ── ثابت‌های رنگ ─────────────────────────────────────────
    private static final int ACCENT_BOOKS    = 0xFFFFD429;
    private static final int ACCENT_CHAPTERS = 0xFF55C878;
    private static final int ACCENT_TOOLS    = 0xFF32C7D9;
    private static final int TAG_COLOR_FREE  = 0xFF55C878;
    private static final int TAG_COLOR_PAID  = 0xFFFF7FA8;

    // ── آیا تور اصلی قبلاً دیده شده؟ ───────────────────────
    public static boolean isIntroShown() {
        // Defaults to false when the key has never been written, so a fresh install is eligible
        // for the tour.
        return G.sharedPreferences.getBoolean("intro_shown", false);
    }

    public static void markIntroShown() {
        // commit blocks until the flag is on disk, so the flag survives even if the process ends
        // right after.
        G.sharedPreferences.edit().putBoolean("intro_shown", true).commit();
    }

    public static void reset() {
        // Only currentStep is cleared. The intro_shown preference, activeSpotlight and
        // toolRetryCount are untouched, so reset alone does not re-enable a finished tour.
        currentStep = 0;
    }

    // ── حذف فوری روشنایی فعلی ───────────────────────────────
    public static void dismissActive() {
        // Clearing the field makes a second call a no-op.
        if (activeSpotlight != null) {
            activeSpotlight.dismissSpotlight();
            activeSpotlight = null;
        }
    }

    // ══════════════════════════════════════════════════════════
    //  Step 1 + 2: لیست کتاب (کتاب اول) + لیست فصل
    // ══════════════════════════════════════════════════════════

    public static void tryShowBookListStep(
            final Activity activity,
            final GridView grid) {

        if (isIntroShown()) return;
        if (!G.sharedPreferences.getBoolean("check_register", false)) return;
        if (currentStep != 0 && currentStep != 1) return;

        // اولین کتاب با شناسه غیر صفر و بدون لینک
        int position = -1;
        for (int i = 0; i < ActivityBookList.books.size(); i++) {
            ModelBooks book = ActivityBookList.books.get(i);
            // A null url counts the same as an empty one. For example, books with id 0, then id 7
            // and an empty url, give position 1.
            if (book.getBook_id() != 0 && (book.getBook_Url() == null || book.getBook_Url().isEmpty())) {
                position = i;
                break;
            }
        }
        // With no qualifying book, this screen gets no tour and currentStep stays as it was.
        if (position == -1) return;
        final int targetPosition = position;

        // The delay and retries wait for the grid to create and measure its cells. getChildAt
        // indexes visible children, so targetPosition matches the list position only while the
        // grid is scrolled to the top.
        grid.postDelayed(new Runnable() {
            // Each call creates a fresh runnable, so each call gets its own 15 retries.
            int tries = 0;
            @Override
            public void run() {
                // These conditions are checked again because the flag, the step or the activity
                // may have changed during the delay.
                if (isIntroShown()) return;
                if (currentStep != 0 && currentStep != 1) return;
                if (activity.isFinishing() || activity.isDestroyed()) return;

                View itemView = grid.getChildAt(targetPosition);
                // A width of 0 means the cell exists but is not laid out yet. After 15 reposts,
                // about 3000 ms beyond the initial 900 ms, the step gives up silently.
                if (itemView == null || itemView.getWidth() == 0) {
                    if (tries++ < 15) grid.postDelayed(this, 200);
                    return;
                }

                final View target = itemView.findViewById(R.id.lytBookList);
                if (target == null) return;

                SpotlightView spotlight = SpotlightView.on(activity, target);
                // A null spotlight leaves currentStep untouched, so a later call can try again.
                if (spotlight == null) return;

                currentStep = 1;
                activeSpotlight = spotlight;

                spotlight
                        .title("👋 لیست کتاب هات")
                        .desc("یکی از کتاباتو انتخاب کن\nاینجا همه کتاب هاتو آوردیم")
                        .accent(ACCENT_BOOKS)
                        .button("بعدی", new SpotlightView.OnSpotlightAction() {
                            @Override public void onSpotlightButtonClicked() {
                                dismissActive();
                                currentStep = 2;
                                // currentStep is already 2 before the click, so a
                                // tryShowChapterStep call triggered by the click passes its gate.
                                target.performClick();
                            }
                        })
                        .display();

                // The flag is saved as soon as the first spotlight appears, not at the end. Later
                // steps never check it, so the tour in progress still continues through
                // currentStep.
                markIntroShown();
            }
        }, 900);
    }

    // ══════════════════════════════════════════════════════════
    //  Step 2: لیست فصلهای کتاب باز شده
    // ══════════════════════════════════════════════════════════

    public static void tryShowChapterStep(
            final Activity activity,
            final GridView grid) {

        // Only currentStep gates this step; neither intro_shown nor check_register is consulted.
        if (currentStep != 2) return;

        grid.postDelayed(new Runnable() {
            int tries = 0;
            @Override
            public void run() {
                if (currentStep != 2) return;
                if (activity.isFinishing() || activity.isDestroyed()) return;

                // The target is always the first visible chapter cell.
                View itemView = grid.getChildAt(0);
                if (itemView == null || itemView.getWidth() == 0) {
                    if (tries++ < 15) grid.postDelayed(this, 200);
                    return;
                }

                final View target = itemView.findViewById(R.id.lytChapterList);
                if (target == null) return;

                SpotlightView spotlight = SpotlightView.on(activity, target);
                if (spotlight == null) return;

                // currentStep stays 2 while this spotlight is up and changes only in the button
                // handler.
                activeSpotlight = spotlight;

                spotlight
                        .title("✏️ لیست درس ها")
                        .desc("با یک کلیک، یه دفعه برو سراغ درس امروزت")
                        .accent(ACCENT_CHAPTERS)
                        .anchorFromRight(85) // فلش از سمت راست
                        .button("بعدی", new SpotlightView.OnSpotlightAction() {
                            @Override public void onSpotlightButtonClicked() {
                                dismissActive();
                                // Set before performClick so that a tryShowToolsStep call
                                // triggered by the click sees step 3.
                                currentStep = 3;
                                target.performClick(); // راهنمای ابزارها يه تعاملی ميشه
                            }
                        })
                        .display();

            }
        }, 700);
    }

    // ══════════════════════════════════════════════════════════
    //  Step 3: ابزارها
    //  هر ابزار یک Spotlight با «بعدی» → ابزار بعدی
    // ══════════════════════════════════════════════════════════

    private static class ToolIntro {
        /**
         * Compared with getList_id of DialogTools.facilities entries, not with a grid position, so
         * the tour order does not depend on how the grid orders the tools.
         */
        final int itemId;
        final String title;
        final String desc;
        /**
         * Chooses the tag text and tag color in showToolIntro.
         */
        final boolean free;

        ToolIntro(int itemId, String title, String desc, boolean free) {
            this.itemId = itemId;
            this.title = title;
            this.desc = desc;
            this.free = free;
        }
    }

    /**
     * Array order is the tour order. Entry 0 is the cell tryShowToolsStep waits for before
     * starting, and the last entry gets the finishing button label.
     */
    private static final ToolIntro[] TOOL_INTROS = {
            new ToolIntro(2, "📝 نمونه سوال",
                    "میخوای سوالات امتحانی هر درس رو بدونی!\nنمونه سوالاتش رو از قبل ببین و با خیال راحت برو سر جلسه امتحان",
                    true), // free

            new ToolIntro(1, "📖 متن کتاب",
                    "دیگه دنبال PDF کتاب هات نگردی،\nهمش همینجا توی گوشیته",
                    true), // free

            new ToolIntro(0, "👣 گام به گام",
                    "گیر کردی سر یه تمرین؟\nجواب کامل و قدم\u200cبه\u200cقدم هر تمرین اینجاست",
                    false), // پولی

            new ToolIntro(3, "📔 جزوه",
                    "وقت نداری کل کتاب رو بخونی؟\nجزوه های تکمیلی و نکته های خلاصه اینجاست\nبرای مرور سریع عالیه",
                    true), // free

            new ToolIntro(4, "🎥 ویدئو آموزشی",
                    "با خوندن یاد نمیگیری!\nبرای هر درس، یه ویدئوی آموزشی داریم\nیه معلم خصوصی توی گوشیت",
                    true), // free

            new ToolIntro(5, "💬 پرسش و پاسخ",
                    "یه سوال داری و کسی نیست بپرسی؟\nهمینجا بپرس و جواب بگیر",
                    true), // free
    };

    /**
     * Unlike the per-runnable tries counters, this counter is shared by every showToolIntro call.
     * It is reset to 0 whenever a tool is found or the tour ends.
     */
    private static int toolRetryCount = 0;

    public static void tryShowToolsStep(final Dialog dialog, final GridView grid) {
        if (currentStep != 3) return;

        grid.postDelayed(new Runnable() {
            int tries = 0;
            @Override
            public void run() {
                if (currentStep != 3) return;
                // If the dialog closed or lost its window during the delay, the attempt ends with
                // currentStep still 3.
                if (dialog.getWindow() == null || !dialog.isShowing()) return;

                // Only the first tool's cell is polled here; later tools are looked up as the tour
                // reaches them.
                View firstTarget = findToolTarget(grid, TOOL_INTROS[0].itemId);
                if (firstTarget == null) {
                    if (tries++ < 15) grid.postDelayed(this, 200);
                    return;
                }

                // Reset so the first showToolIntro call starts with a full retry budget.
                toolRetryCount = 0;
                showToolIntro(dialog, grid, 0);
            }
        }, 700);
    }

    private static View findToolTarget(GridView grid, int itemId) {
        // Linear search by list id. An id not in facilities returns null, which showToolIntro
        // treats like a cell not yet laid out.
        int position = -1;
        for (int i = 0; i < DialogTools.facilities.size(); i++) {
            ModelList f = DialogTools.facilities.get(i);
            if (f.getList_id() == itemId) {
                position = i;
                break;
            }
        }
        if (position == -1) return null;

        View itemView = grid.getChildAt(position);
        if (itemView == null || itemView.getWidth() == 0) return null;

        return itemView.findViewById(R.id.lytItemSquare);
    }

    private static void showToolIntro(final Dialog dialog, final GridView grid, final int index) {
        if (currentStep != 3) return;

        // Reached when the last tool's button is pressed, for example index 6 with six entries.
        // Apart from reset, this is the only place currentStep returns to 0.
        if (index >= TOOL_INTROS.length) {
            dismissActive();
            currentStep = 0;
            toolRetryCount = 0;
            markIntroShown();
            // The dialog is dismissed only if it is still open.
            if (dialog.isShowing()) dialog.dismiss();
            return;
        }

        final ToolIntro intro = TOOL_INTROS[index];
        View target = findToolTarget(grid, intro.itemId);

        if (target == null) {
            // Retries post to G.HANDLER and stop after 15 misses or once the dialog closes. For
            // example, a tool that is never found gets 15 tries 200 ms apart, and then the tour
            // stays at step 3 with no spotlight.
            if (toolRetryCount++ < 15 && dialog.getWindow() != null && dialog.isShowing()) {
                G.HANDLER.postDelayed(new Runnable() {
                    @Override public void run() {
                        showToolIntro(dialog, grid, index);
                    }
                }, 200);
            }
            return;
        }

        // Cleared on success so the next tool gets its own 15 retries.
        toolRetryCount = 0;

        // With six entries, index 5 is last and gets the finishing label; indexes 0 to 4 get the
        // next label.
        boolean isLast   = (index == TOOL_INTROS.length - 1);
        String  btnLabel = isLast ? "شروع کنید" : "بعدی";
        String  tagFree  = intro.free ? "رایگان" : "غیر رایگان";
        int     tagColor = intro.free ? TAG_COLOR_FREE : TAG_COLOR_PAID;

        // Attached to the dialog window's content view, because the tool cells are inside the
        // dialog rather than the activity's own layout.
        final SpotlightView spotlight = SpotlightView.on(
                (ViewGroup) dialog.getWindow().findViewById(android.R.id.content),
                target);
        if (spotlight == null) return;

        activeSpotlight = spotlight;

        spotlight
                .title(intro.title)
                .desc(intro.desc)
                .tag(tagFree, tagColor)
                .accent(ACCENT_TOOLS)
                .dots(TOOL_INTROS.length, index)
                .button(btnLabel, new SpotlightView.OnSpotlightAction() {
                    @Override public void onSpotlightButtonClicked() {
                        dismissActive();
                        // Each press chains to the next index, so button presses drive the tour,
                        // not timers.
                        showToolIntro(dialog, grid, index + 1);
                    }
                })
                .display();
    }
}
