/*
 * Holds whether one stored flow context is active.
 */
package com.quamevex.valeydomain.custom

case class FlowContext(isActive: Boolean)
