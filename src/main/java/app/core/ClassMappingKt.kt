/*
 * Gets the Java Class behind a ClassRef, optionally swapping primitive classes for their boxed
 * wrapper classes.
 */
package app.core

/**
 * Both properties assume the ClassRef is a ClassProvider; anything else fails with
 * ClassCastException.
 */
val <T : Any> ClassRef<T>.java: Class<T>
    get() = (this as ClassProvider).type as Class<T>

val <T : Any> ClassRef<T>.javaObjectType: java.lang.Class<T>
    get() {
        return (this as ClassProvider).type.let {
            // Primitive classes are mapped to wrappers by name, so int becomes java.lang.Integer
            // and void becomes java.lang.Void; non-primitive classes pass through unchanged.
            if (it.isPrimitive) {
                when (it.getName()) {
                    "boolean" -> Boolean::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "void" -> Void::class.java
                    else -> it
                }
            } else it
        } as java.lang.Class<T>
    }
