/*
 * Wraps an optional TransformationMethod so that the text it produces is also run through
 * EmojiCompat processing. getTransformation applies the delegate first and then EmojiCompat, and
 * focus changes go only to the delegate.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;

/**
 * Wraps the passed TransformationMethod with emoji compat
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@RequiresApi(19)
public class EmojiTransformationMethod implements TransformationMethod {
    @Nullable
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(@Nullable TransformationMethod delegate) {
        this.delegate = delegate;
    }

    public TransformationMethod getDelegate() {
        return delegate;
    }

    @Override
    public CharSequence getTransformation(@Nullable final CharSequence charSequence,
            @NonNull View view) {
        // In the layout editor preview, the raw text is returned untouched, so neither the
        // delegate nor EmojiCompat runs there.
        if (view.isInEditMode()) {
            return charSequence;
        }
        // With no delegate, the input text itself goes on to the emoji step.
        CharSequence transformation = charSequence;
        if (delegate != null) {
            transformation = delegate.getTransformation(charSequence, view);
        }
        // Processing happens only for non-null text when the EmojiCompat load state equals 1; in
        // any other state the text is returned exactly as the delegate produced it.
        if (transformation != null && EmojiCompat.get().getLoadState() == 1) {
            return EmojiCompat.get().process(transformation);
        }
        return transformation;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
            int direction, Rect previouslyFocusedRect) {
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
