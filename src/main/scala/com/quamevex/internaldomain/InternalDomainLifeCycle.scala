/*
 * Starts and stops the domain's command queue through the server-mode hooks.
 */
package com.quamevex.internaldomain

class InternalDomainLifeCycle extends InternalDomainLifeCycleTrait {
    override def onServerStart(): Unit = {
        startAllCommandQueues()
    }

    override def onServerStop(): Unit = {
        stopAllCommandQueues()
    }
}
