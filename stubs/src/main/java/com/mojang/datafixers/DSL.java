// Stand-in for DataFixerUpper's DSL: only the type references that name what a fix applies to.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
