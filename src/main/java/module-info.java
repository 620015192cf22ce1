/**
 * Exports the hash package; the three requires static modules are optional at run time.
 */
module space.cyrotix.hashutil {
    requires static org.jetbrains.annotations;
    requires static kotlinx.serialization.json;
    requires static kotlin.stdlib;
    exports space.cyrotix.hashutil;
}
