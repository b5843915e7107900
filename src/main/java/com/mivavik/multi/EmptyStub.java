/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.mivavik.multi;

@SuppressWarnings("unused")
public final class EmptyStub {

}
