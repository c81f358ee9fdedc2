/*
 * Subclass hook for this module; it adds no bindings of its own.
 */
package com.quamevex.internaldomain

class InternalDomainBinder extends AbstractInternalDomainBinder {
    override def configure(): Unit = {
        super.configure()
    }
}
