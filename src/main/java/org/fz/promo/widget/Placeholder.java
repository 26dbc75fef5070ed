/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.fz.promo.widget;

class Placeholder {


}
