package se.dravavia.tesapp.domain;

/**
 * Features the TES server turns on for a login. Names must match the feature strings the server
 * sends, because FeatureManager turns them into constants with valueOf.
 */
public enum TesFeature {
    AutoPunchClock,
    VisitApproval,
    NotesModule,
    AppVisitEditing,
    BatonModule
}
