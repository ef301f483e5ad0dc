/*
 * Declares the mod's server configuration on one shared builder: feature toggles, portal
 * restriction lists, sleep-decay tuning, backtank fill-rate multipliers, sub-level spawning, chunk
 * regeneration and debug switches. Static fields and the static block run in textual order, so
 * every value, including the per-dimension regeneration flags added in the static block, is
 * defined on BUILDER before SPEC is built from it. The get overloads return live values once the
 * spec is loaded and the declared defaults before that, so callers can query settings at any
 * point. Per-dimension regeneration flags are looked up by dimension id string through a map.
 */
package net.meldelix;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class DecayingRealityConfig {
    /**
     * Must be declared before every define call that uses it; all values below attach to this one
     * builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue PORTAL_RESTRICTIONS_ENABLED = BUILDER
        .comment("Enable structure and dimension restrictions for nether portal formation")
        .define("features.portalRestrictions", true);

    public static final ModConfigSpec.BooleanValue PORTAL_BLOCK_NOTIFICATION_ENABLED = BUILDER
        .comment("Notify a player when their portal ignition is blocked")
        .define("portalRestrictions.notifyPlayer", true);

    /**
     * Each entry must pass isResourceLocationString; the supplier gives the value for a newly
     * added list entry.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_PORTAL_STRUCTURES = BUILDER
        .comment("Structure IDs where nether portals are allowed to form")
        .defineList(
            "allowedPortalStructures",
            List.of(
                "minecraft:ruined_portal",
                "minecraft:ruined_portal_desert",
                "minecraft:ruined_portal_jungle",
                "minecraft:ruined_portal_mountain",
                "minecraft:ruined_portal_nether",
                "minecraft:ruined_portal_ocean",
                "minecraft:ruined_portal_swamp"
            ),
            () -> "minecraft:ruined_portal",
            DecayingRealityConfig::isResourceLocationString
        );

    /**
     * Only dimensions named here have portals checked against the structure list; portals in any
     * other dimension form freely.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMS_TO_BLOCK_FORMATION_IN = BUILDER
        .comment("Dimensions where portal formation should be blocked")
        .defineList(
            "blockedDims",
            List.of("minecraft:overworld"),
            () -> "minecraft:overworld",
            DecayingRealityConfig::isResourceLocationString
        );

    public static final ModConfigSpec.BooleanValue SLEEP_DECAY_ENABLED = BUILDER
        .comment("Enable consecutive-sleep tracking and its gameplay effects")
        .define("features.sleepDecay", true);

    public static final ModConfigSpec.BooleanValue SLEEP_DREAM_EFFECTS_ENABLED = BUILDER
        .comment("Enable particles and sounds after three consecutive sleeps")
        .define("sleepDecay.dreamEffectsEnabled", true);

    public static final ModConfigSpec.BooleanValue SLEEP_MINING_FATIGUE_ENABLED = BUILDER
        .comment("Enable Mining Fatigue after four consecutive sleeps")
        .define("sleepDecay.miningFatigueEnabled", true);

    public static final ModConfigSpec.BooleanValue SLEEP_PHANTOM_AMBUSHES_ENABLED = BUILDER
        .comment("Enable phantom ambushes caused by consecutive sleeping")
        .define("sleepDecay.phantomAmbushesEnabled", true);

    public static final ModConfigSpec.BooleanValue SLEEP_PHASE_PHANTOMS_ENABLED = BUILDER
        .comment("Allow sleep ambush phantoms to phase through blocks")
        .define("sleepDecay.phasePhantomsEnabled", true);

    /**
     * Values must lie between 2 and 100; with the default 5, ambushes start on the fifth
     * consecutive sleep.
     */
    public static final ModConfigSpec.IntValue PHANTOM_AMBUSH_START_NIGHT = BUILDER
        .comment("Consecutive sleep attempt on which phantom ambushes begin")
        .defineInRange("sleepDecay.phantomStartNight", 5, 2, 100);

    public static final ModConfigSpec.IntValue MAX_SLEEP_PHANTOMS = BUILDER
        .comment("Maximum number of phantoms spawned by one sleep ambush")
        .defineInRange("sleepDecay.maxPhantoms", 8, 1, 64);

    public static final ModConfigSpec.DoubleValue PHASE_PHANTOM_CHANCE = BUILDER
        .comment("Chance for each sleep ambush phantom to pass through blocks")
        .defineInRange("sleepDecay.phasePhantomChance", 0.10D, 0.0D, 1.0D);

    public static final ModConfigSpec.BooleanValue BACKTANK_DIMENSION_LIMITS_ENABLED = BUILDER
        .comment("Enable dimension-based Create backtank filling limits")
        .define("features.backtankDimensionLimits", true);

    public static final ModConfigSpec.BooleanValue BACKTANK_BLOCKED_MESSAGE_ENABLED = BUILDER
        .comment("Notify nearby players when a backtank cannot fill")
        .define("backtankDimensionLimits.showBlockedMessage", true);

    /**
     * All four backtank multipliers are limited to 0 to 1; every default is 0 except Nether
     * netherite at 0.4.
     */
    public static final ModConfigSpec.DoubleValue END_COPPER_BACKTANK_FILL_RATE = BUILDER
        .comment("Copper backtank fill-rate multiplier in The End")
        .defineInRange("backtankDimensionLimits.endCopperFillRate", 0.0D, 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue END_NETHERITE_BACKTANK_FILL_RATE = BUILDER
        .comment("Netherite backtank fill-rate multiplier in The End")
        .defineInRange("backtankDimensionLimits.endNetheriteFillRate", 0.0D, 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue NETHER_COPPER_BACKTANK_FILL_RATE = BUILDER
        .comment("Copper backtank fill-rate multiplier in The Nether")
        .defineInRange("backtankDimensionLimits.netherCopperFillRate", 0.0D, 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue NETHER_NETHERITE_BACKTANK_FILL_RATE = BUILDER
        .comment("Netherite backtank fill-rate multiplier in The Nether")
        .defineInRange("backtankDimensionLimits.netherNetheriteFillRate", 0.4D, 0.0D, 1.0D);

    public static final ModConfigSpec.BooleanValue SUBLEVEL_PATHFINDING_ENABLED = BUILDER
        .comment("Allow mobs to pathfind across Sable sub-level geometry")
        .define("features.sublevelPathfinding", true);

    public static final ModConfigSpec.BooleanValue SUBLEVEL_NATURAL_SPAWNING_ENABLED = BUILDER
        .comment("Allow vanilla natural spawning on stationary grounded Sable sub-levels")
        .define("features.sublevelNaturalSpawning", true);

    public static final ModConfigSpec.BooleanValue IN_CONTROL_SUBLEVEL_SPAWNING_ENABLED = BUILDER
        .comment("Allow In Control spawner rules to select grounded Sable sub-levels")
        .define("sublevelSpawning.inControlIntegration", true);

    public static final ModConfigSpec.BooleanValue ROPE_CONNECTIONS_TRANSFER_GROUNDING = BUILDER
        .comment(
            "Treat stationary Sable sub-levels as grounded when a Simulated rope connects them",
            "to a directly grounded sub-level or to the parent world"
        )
        .define("sublevelSpawning.ropeConnectionsTransferGrounding", true);

    public static final ModConfigSpec.BooleanValue UNCLAIMED_CHUNKS_ADDON_ENABLED = BUILDER
        .comment("Enable Decaying Reality's Unclaimed Chunks Regenerate integration")
        .define("features.unclaimedChunksAddon", true);

    public static final ModConfigSpec.BooleanValue FORCE_ALL_REGENERATION_COMMAND_ENABLED = BUILDER
        .comment("Enable the /unclaimedchunksregenerate force-all command")
        .define("unclaimedChunksAddon.forceAllCommandEnabled", true);

    public static final ModConfigSpec.BooleanValue REGENERATE_WITHOUT_CLAIM_MOD_ENABLED = BUILDER
        .comment("Treat chunks as unclaimed when no supported chunk-claim mod is installed")
        .define("unclaimedChunksAddon.allowWithoutClaimMod", true);

    public static final ModConfigSpec.BooleanValue ALLOW_SABLE_SUBLEVEL_REGENERATION = BUILDER
        .comment(
            "Allows Unclaimed Chunks Regenerate to regenerate Sable sub-level plot chunks",
            "WARNING: Enabling this can permanently destroy Sable sub-levels"
        )
        .define("unclaimedChunksAddon.allowSableSubLevelRegeneration", false);

    /**
     * The upper bound is Integer.MAX_VALUE, so only the lower limit of 0 constrains this value.
     */
    public static final ModConfigSpec.IntValue END_CENTER_PROTECTION_RADIUS_CHUNKS = BUILDER
        .comment(
            "Circular radius in chunks around The End's (0, 0) center where chunks cannot regenerate",
            "The default of 64 chunks protects 1,024 blocks around the center island",
            "Set to 0 to disable center-island protection"
        )
        .defineInRange("unclaimedChunksAddon.endCenterProtectionRadiusChunks", 64, 0, Integer.MAX_VALUE);

    public static final ModConfigSpec.BooleanValue PATH_VISUAL_DEBUG_ENABLED = BUILDER
        .comment("Enable the /decayingreality visuals debug tool")
        .define("debug.pathVisualsEnabled", true);

    public static final ModConfigSpec.BooleanValue SPAWN_DIAGNOSTICS_DEBUG_ENABLED = BUILDER
        .comment("Enable the /decayingreality spawndebug tool")
        .define("debug.spawnDiagnosticsEnabled", true);

    /**
     * Filled only by registerChunkRegenerationDimension; insertion order keeps entries in the
     * order the static block registers them.
     */
    public static final Map<String, ModConfigSpec.BooleanValue> CHUNK_REGENERATION_ENABLED =
        new LinkedHashMap<>();

    static {
        // Runs after the field initializers above and before SPEC is built, so these dimension
        // entries are part of the built spec.
        registerChunkRegenerationDimension("minecraft:overworld");
        registerChunkRegenerationDimension("minecraft:the_nether");
        registerChunkRegenerationDimension("minecraft:the_end");
        registerChunkRegenerationDimension("allthemodium:mining");
        registerChunkRegenerationDimension("allthemodium:the_other");
        registerChunkRegenerationDimension("allthemodium:the_beyond");
        registerChunkRegenerationDimension("lostcities:lostcity");
        registerChunkRegenerationDimension("twilightforest:twilight_forest");
        registerChunkRegenerationDimension("aether:the_aether");
        registerChunkRegenerationDimension("the_bumblezone:the_bumblezone");
    }

    /**
     * Built last so it includes every value defined above, including those added in the static
     * block.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds only static values; no instances are created.
     */
    private DecayingRealityConfig() {
    }

    /**
     * Before the spec is loaded the declared default is returned, e.g. PORTAL_RESTRICTIONS_ENABLED
     * yields true.
     */
    public static boolean get(ModConfigSpec.BooleanValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static int get(ModConfigSpec.IntValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static double get(ModConfigSpec.DoubleValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * Used for list values such as ALLOWED_PORTAL_STRUCTURES; Java picks the more specific
     * overloads above for BooleanValue, IntValue and DoubleValue.
     */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * Accepts only Strings that ResourceLocation.tryParse can read, e.g. "minecraft:overworld"
     * passes while a non-String or malformed id fails.
     */
    private static boolean isResourceLocationString(Object value) {
        return value instanceof String id && ResourceLocation.tryParse(id) != null;
    }

    /**
     * Ids that were never registered have no entry and return false, so regeneration is off for
     * any dimension outside the static list; "minecraft:the_end" returns its toggle, which
     * defaults to true.
     */
    public static boolean isChunkRegenerationEnabled(String dimensionId) {
        ModConfigSpec.BooleanValue enabled = CHUNK_REGENERATION_ENABLED.get(dimensionId);
        return enabled != null && get(enabled);
    }

    /**
     * The config path embeds the id, e.g.
     * "unclaimedChunksAddon.dimensions.minecraft:overworld.regenerationEnabled", so each dimension
     * gets its own entry.
     */
    private static void registerChunkRegenerationDimension(String dimensionId) {
        ModConfigSpec.BooleanValue enabled = BUILDER
            .comment("Whether Unclaimed Chunks Regenerate may regenerate chunks in " + dimensionId)
            .define("unclaimedChunksAddon.dimensions." + dimensionId + ".regenerationEnabled", true);
        // Keyed by the raw id string, so lookups must use the same "namespace:path" form.
        CHUNK_REGENERATION_ENABLED.put(dimensionId, enabled);
    }
}
