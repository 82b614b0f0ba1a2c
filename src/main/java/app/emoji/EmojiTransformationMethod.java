package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

import annotation.LimitedTo;
import annotation.MaybeNull;
import annotation.NeedsApi;
import annotation.NeverNull;

/**
 * Wraps the passed TransformationMethod with emoji compat
 */
@LimitedTo(LimitedTo.Audience.LIBRARY)
@NeedsApi(19)
public class EmojiTransformationMethod implements TransformationMethod {
    @MaybeNull
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(@MaybeNull TransformationMethod delegate) {
        this.delegate = delegate;
    }

    public TransformationMethod getDelegate() {
        return delegate;
    }

    @Override
    public CharSequence getTransformation(@MaybeNull final CharSequence charSequence,
            @NeverNull View view) {
        // In the layout editor the text is returned as given, skipping both the delegate and emoji
        // processing.
        if (view.isInEditMode()) {
            return charSequence;
        }
        CharSequence transformation = charSequence;
        if (delegate != null) {
            transformation = delegate.getTransformation(charSequence, view);
        }
        // Emoji processing runs after the delegate, and only when EmojiCompat reports load state
        // 1. Otherwise the delegate's result is returned unchanged.
        if (transformation != null && EmojiCompat.get().getLoadState() == 1) {
            return EmojiCompat.get().process(transformation);
        }
        return transformation;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
            int direction, Rect previouslyFocusedRect) {
        // With a null delegate, focus changes do nothing.
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
