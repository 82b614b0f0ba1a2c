package app.notify;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX;

import android.app.Person;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Helper for accessing features in {@link android.app.Person}.
 */
public class PersonCompat {

    /**
     * These keys are used by both the write and read paths; renaming one stops earlier bundles
     * from reading back that field.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_URI = "uri";
    public static final String KEY_KEY = "key";
    public static final String KEY_ICON = "icon";
    public static final String KEY_IS_BOT = "isBot";
    public static final String KEY_IS_IMPORTANT = "isImportant";

    /**
     * String URI for this person. May be {@code null}.
     */
    @Nullable
    public String uri;

    /**
     * Key that identifies this person. May be {@code null}.
     */
    @Nullable
    public String key;


    /**
     * Icon to be displayed with this person. May be {@code null}.
     */
    @Nullable
    public IconCompat icon;

    /**
     * Name of this person. May be {@code null}.
     */
    @Nullable
    public CharSequence name;

    /**
     * Whether the person represents a bot.
     */
    public boolean isBot;

    /**
     * Whether the person represents an important contact.
     */
    public boolean isImportant;

    /**
     * Fields are assigned once here, so later setter calls on the same builder do not change this
     * instance.
     */
    public PersonCompat(Builder b) {
        name = b.name;
        icon = b.icon;
        uri = b.uri;
        key = b.key;
        isBot = b.isBot;
        isImportant = b.isImportant;
    }

    @RestrictTo(LIBRARY_GROUP_PREFIX)
    @NonNull
    @RequiresApi(28)
    public static PersonCompat fromPerson(@NonNull android.app.Person person) {
        // The icon is converted only when present; a missing icon stays null.
        return new PersonCompat.Builder()
                .setName2(person.getName())
                .setIcon2(person.getIcon() != null ? IconCompat.createFromIcon(person.getIcon()) : null)
                .setUri2(person.getUri())
                .setKey2(person.getKey())
                .setBot2(person.isBot())
                .setImportant2(person.isImportant())
                .build2();
    }

    /**
     * Returns a Person from a persisted {@link Bundle}.
     */
    @NonNull
    public static PersonCompat fromBundle(@NonNull Bundle bundle) {
        // Absent entries come back as null, and absent flags as false, so an empty bundle yields a
        // person with every field unset.
        Bundle iconBundle = bundle.getBundle(KEY_ICON);
        return new PersonCompat.Builder()
                .setName2(bundle.getCharSequence(KEY_NAME))
                .setIcon2(iconBundle != null ? IconCompat.createFromBundle(iconBundle) : null)
                .setUri2(bundle.getString(KEY_URI))
                .setKey2(bundle.getString(KEY_KEY))
                .setBot2(bundle.getBoolean(KEY_IS_BOT))
                .setImportant2(bundle.getBoolean(KEY_IS_IMPORTANT))
                .build2();
    }

    /**
     * Returns a Person from a {@link PersistableBundle}
     */
    @RestrictTo(LIBRARY_GROUP_PREFIX)
    @NonNull
    @RequiresApi(22)
    public static PersonCompat fromPersistableBundle(
            @NonNull PersistableBundle bundle) {
        // No icon is read because toPersistableBundle never writes one. The name returns as a
        // plain String, so any styling is lost.
        return new PersonCompat.Builder()
                .setName2(bundle.getString(KEY_NAME))
                .setUri2(bundle.getString(KEY_URI))
                .setKey2(bundle.getString(KEY_KEY))
                .setBot2(bundle.getBoolean(KEY_IS_BOT))
                .setImportant2(bundle.getBoolean(KEY_IS_IMPORTANT))
                .build2();
    }

    /**
     * Returns the {@link IconCompat} set with
     * {@link PersonCompat.Builder#setIcon2(IconCompat)}
     */
    @Nullable
    public IconCompat getIcon() {
        return icon;
    }

    /**
     * Returns the key set with {@link PersonCompat.Builder#setKey2(String)}
     */
    @Nullable
    public String getKey() {
        return key;
    }

    /**
     * Returns the name set with {@link PersonCompat.Builder#setName2(CharSequence)}
     */
    @Nullable
    public CharSequence getName() {
        return name;
    }

    /**
     * Returns the URI set with {@link PersonCompat.Builder#setUri2(String)}
     */
    @Nullable
    public String getUri() {
        return uri;
    }

    /**
     * Returns whether the bot flag is set with
     * {@link PersonCompat.Builder#setBot2(boolean)}
     */
    public boolean isBot() {
        return isBot;
    }

    /**
     * Returns whether the 'important' flag is set with
     * {@link PersonCompat.Builder#setImportant2(boolean)}
     */
    public boolean isImportant() {
        return isImportant;
    }

    /**
     * Inverse operation of {@link #fromBundle(Bundle)}.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_NAME, name);
        // A null icon is stored as a null entry under KEY_ICON.
        bundle.putBundle(KEY_ICON, icon != null ? icon.toBundle() : null);
        bundle.putString(KEY_URI, uri);
        bundle.putString(KEY_KEY, key);
        bundle.putBoolean(KEY_IS_BOT, isBot);
        bundle.putBoolean(KEY_IS_IMPORTANT, isImportant);
        return bundle;
    }

    /**
     * The ID used to identify this person: the URI if set, otherwise the name
     * prefixed with "name:", otherwise an empty string.
     */
    @NonNull
    @RestrictTo(LIBRARY_GROUP_PREFIX)
    public String getIdentifier() {
        // The URI wins when set. For example, a null URI with name "Team" gives "name:Team", and
        // both null give "".
        if (uri != null) {
            return uri;
        }
        if (name != null) {
            return "name:" + name;
        }
        return "";
    }

    /**
     * Converts this object to the platform {@link Person}.
     */
    @RestrictTo(LIBRARY_GROUP_PREFIX)
    @RequiresApi(28)
    @NonNull
    public android.app.Person toPerson() {
        // Values pass through unchanged; the icon is converted only when non-null.
        return new android.app.Person.Builder()
                .setName(getName())
                .setIcon(getIcon() != null ? getIcon().toIcon() : null)
                .setUri(getUri())
                .setKey(getKey())
                .setBot(isBot())
                .setImportant(isImportant())
                .build();
    }

    /**
     * Persists the Person. The icon is not included.
     */
    @NonNull
    @RequiresApi(22)
    @RestrictTo(LIBRARY_GROUP_PREFIX)
    public PersistableBundle toPersistableBundle() {
        PersistableBundle bundle = new PersistableBundle();
        // PersistableBundle holds only plain strings, so the CharSequence name is flattened with
        // toString.
        bundle.putString(KEY_NAME, name != null ? name.toString() : null);
        bundle.putString(KEY_URI, uri);
        bundle.putString(KEY_KEY, key);
        bundle.putBoolean(KEY_IS_BOT, isBot);
        bundle.putBoolean(KEY_IS_IMPORTANT, isImportant);
        return bundle;
    }

    /**
     * Returns a builder for {@link PersonCompat} objects.
     */
    @NonNull
    public Builder toBuilder() {
        // The builder starts from this person's current values, so it can produce an edited copy.
        return new Builder(this);
    }

    /**
     * A builder for {@link PersonCompat} objects.
     */
    public static class Builder {
        @Nullable
        public CharSequence name;
        @Nullable
        public IconCompat icon;
        @Nullable
        public String uri;
        @Nullable
        public String key;
        public boolean isBot;
        public boolean isImportant;

        /**
         * Creates a builder to construct an {@link PersonCompat} instance.
         */
        public Builder() {
        }

        /**
         * Copies every field of person, which must be non-null.
         */
        public Builder(PersonCompat person) {
            name = person.name;
            icon = person.icon;
            uri = person.uri;
            key = person.key;
            isBot = person.isBot;
            isImportant = person.isImportant;
        }

        /**
         * Builds an {@link PersonCompat} object.
         */
        @NonNull
        public PersonCompat build2() {
            // Each call creates a new instance, so one builder can produce several people.
            return new PersonCompat(this);
        }

        /**
         * Sets whether the person represents a bot. The default value is {@code false}.
         */
        @NonNull
        public Builder setBot2(boolean bot) {
            isBot = bot;
            return this;
        }

        /**
         * Sets an icon to be displayed with this person.
         */
        @NonNull
        public Builder setIcon2(@Nullable IconCompat icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Sets whether the person represents an important contact.
         */
        @NonNull
        public Builder setImportant2(boolean important) {
            isImportant = important;
            return this;
        }

        /**
         * Sets a key that identifies this person.
         */
        @NonNull
        public Builder setKey2(@Nullable String key) {
            this.key = key;
            return this;
        }

        /**
         * Sets a name for this person.
         */
        @NonNull
        public Builder setName2(@Nullable CharSequence name) {
            this.name = name;
            return this;
        }

        /**
         * Sets a URI for this person.
         */
        @NonNull
        public Builder setUri2(@Nullable String uri) {
            this.uri = uri;
            return this;
        }
    }
}
