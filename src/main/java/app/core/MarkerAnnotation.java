/*
 * Annotation with no elements and default class retention, invisible to runtime reflection.
 */
package app.core;

public @interface MarkerAnnotation {
}
