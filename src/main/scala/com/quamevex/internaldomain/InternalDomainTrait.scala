/*
 * Names the domain module, loads its configuration by that name and supplies its lifecycle. The
 * lifecycle base class fixes an order: in server mode the command queue is running before any
 * start hook runs, and it stays running until after every stop hook has run. Subclasses override
 * only the empty hooks.
 */
package com.quamevex.internaldomain

import com.iteration3.Smile
import com.iteration3.smile.Conf
import com.iteration3.smile.SmileModuleLifeCycle
import com.iteration3.smile.SmileModuleObject
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue

trait InternalDomainTrait extends SmileModuleObject {
    val moduleName: String = "InternalDomain"

    /**
     * Lazy, so the configuration is read on first use and not when the module object is built.
     */
    lazy val conf: Conf = Conf(moduleName)

    lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[InternalDomainLifeCycle]
}

class InternalDomainLifeCycleTrait extends SmileModuleLifeCycle {
    def start(): Unit = {
        if(Smile.isServerMode) startAllCommandQueues()
        onStart()
        if(Smile.isServerMode) onServerStart()
    }

    /**
     * Steps run in reverse of start(), so the queue stops only after both stop hooks have
     * finished.
     */
    def stop(): Unit = {
        if(Smile.isServerMode) onServerStop()
        onStop()
        if(Smile.isServerMode) stopAllCommandQueues()
    }

    protected def onStart(): Unit = {}

    protected def onServerStart(): Unit = {}

    protected def onStop(): Unit = {}

    protected def onServerStop(): Unit = {}

    /**
     * Fetches the queue on each call instead of holding a reference to it.
     */
    def startAllCommandQueues(): Unit = {
        Smile.grab[InternalDomainCommandQueue].start()
    }

    def stopAllCommandQueues(): Unit = {
        Smile.grab[InternalDomainCommandQueue].stop()
    }
}
