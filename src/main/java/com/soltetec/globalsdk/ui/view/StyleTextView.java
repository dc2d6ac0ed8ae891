/*
 * TextView that renders a content string with up to two clickable phrases, each colored,
 * optionally underlined and tied to its own callback. Callers configure it through chained setters
 * and then call applyLinks. applyLinks builds a spannable copy of the content and passes each
 * phrase to addLink, which finds and styles it. Nothing changes on screen until applyLinks runs,
 * and any setter calls made afterwards need another applyLinks call. Both links share one link
 * color; if it is left at 0, the color is loaded once from resources and cached in the field.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.inner.core.util.ResourceHelper;

public class StyleTextView extends AppCompatTextView {

    private String text;
    private String firstText;
    private String secondText;
    private ClickCallback firstCallback;
    private ClickCallback secondCallback;
    private boolean underline;
    // 0 (transparent) means the default link color is loaded on first use
    private int linkColor = 0;

    public StyleTextView(Context context) {
        super(context);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks only the first occurrence of clickableText, found with indexOf; for text "Read Terms
     * and Privacy" and clickableText "Terms", the index is 5 and every span covers 5 to 10. An
     * empty phrase, or one that is not found, leaves the builder unchanged, which is what makes
     * the second link optional. The text argument must match what was appended to s, or the
     * offsets land on the wrong characters.
     */
    private void addLink(SpannableStringBuilder s, String text, String clickableText, final ClickCallback callback) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(clickableText)) {
            int index = text.indexOf(clickableText);
            if (index != -1) {
                s.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A missing callback still gives a styled, clickable span; tapping
                                // it simply does nothing.
                                if (callback != null) {
                                    callback.onClick(widget);
                                }
                            }
                        },
                        index, index + clickableText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (underline) {
                    s.setSpan(
                            new UnderlineSpan(),
                            index, index + clickableText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }

                // Once loaded here, the default is kept in linkColor, so the second link reuses
                // it; passing 0 to setLinkColor selects this default again.
                if (linkColor == 0) {
                    linkColor = ResourceHelper.getColor(getContext(), "dpsglobal_primary_red_dark");
                }

                s.setSpan(
                        new ForegroundColorSpan(linkColor),
                        index, index + clickableText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
    }

    public StyleTextView setFirstText(String text) {
        firstText = text;
        return this;
    }

    public StyleTextView setContent(String text) {
        this.text = text;
        return this;
    }

    public StyleTextView setFirstCallback(ClickCallback callback) {
        this.firstCallback = callback;
        return this;
    }

    public StyleTextView setSecondCallback(ClickCallback callback) {
        this.secondCallback = callback;
        return this;
    }

    public StyleTextView setSecondText(String text) {
        this.secondText = text;
        return this;
    }

    public StyleTextView setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    /**
     * Takes a resolved ARGB color value for ForegroundColorSpan, not a resource id; 0 means the
     * default link color.
     */
    public StyleTextView setLinkColor(int color) {
        this.linkColor = color;
        return this;
    }

    public void applyLinks() {
        // Both the content and the first phrase must be non-empty, otherwise the displayed text is
        // left untouched even if a second phrase is set.
        if (!TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(this.firstText)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(text);
            addLink(spannableStringBuilder, text, this.firstText, this.firstCallback);
            addLink(spannableStringBuilder, text, this.secondText, this.secondCallback);
            // A transparent highlight hides the colored block that would otherwise be drawn over a
            // link while it is pressed.
            setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is what routes touches to the ClickableSpan objects; without it,
            // the links are styled but do not respond.
            setMovementMethod(LinkMovementMethod.getInstance());
            setText(spannableStringBuilder);
        }
    }

    /**
     * Receives the TextView whose link was tapped.
     */
    public interface ClickCallback {
        void onClick(View view);
    }
}
