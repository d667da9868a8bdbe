/*
 * Declares the Realm module for the app database together with its schema version and a stepwise
 * migration. The migration rejects a file already at or past SCHEMA_VERSION, applies each upgrade
 * step in order while advancing oldVersion, and then requires oldVersion to equal newVersion.
 */
package se.dravavia.tesapp.data.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;

@RealmModule
public class AppSchemaModule {
    /**
     * RealmFactory passes this value as the schema version of app.realm.
     */
    public static final int SCHEMA_VERSION = 3;

    public static class Migration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            if (oldVersion >= SCHEMA_VERSION) {
                throw new RuntimeException("Seems like someone migrated this without bumping the SCHEMA_VERSION");
            }
            RealmSchema schema = realm.getSchema();
            // Version 1 gains the StoredFeature type and the feature lists on SessionUser
            if (oldVersion == 1) {
                RealmObjectSchema storedFeatureSchema =
                        schema.create("StoredFeature");
                storedFeatureSchema.addField("StoredFeature", String.class,
                        FieldAttribute.PRIMARY_KEY);
                schema.get("SessionUser")
                        .addRealmListField("enabledFeatures", storedFeatureSchema);
                schema.get("SessionUser")
                        .addRealmListField("disabledFeatures", storedFeatureSchema);
                // Advancing oldVersion after each step lets any later step chain on; for example a
                // file at 1 becomes 2 here and is then compared with newVersion.
                ++oldVersion;
            }

            // Catches any start version that no step above moved to the target.
            if (oldVersion != newVersion) {
                throw new RuntimeException("Some weird migration going on, old version should match new version after migration");
            }
        }
    }
}
