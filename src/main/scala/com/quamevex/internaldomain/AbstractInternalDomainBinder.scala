/*
 * Guice module that binds the internal domain's interfaces to their implementations and makes its
 * command queue a singleton.
 */
package com.quamevex.internaldomain

import com.google.inject.AbstractModule
import com.google.inject.Singleton
import com.quamevex.internaldomain.commandset.requestinventory.{RequestInventoryCommandSet, RequestInventoryCommandSetImpl}
import com.quamevex.internaldomain.domainlogic.{FlowDomainLogic, FlowDomainLogicCode}
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue

class AbstractInternalDomainBinder extends AbstractModule {
    def configure(): Unit = {
        bind(classOf[FlowDomainLogic]).to(classOf[FlowDomainLogicCode])
        bind(classOf[RequestInventoryCommandSet]).to(classOf[RequestInventoryCommandSetImpl])
        // Singleton scope means every injection of the queue within one injector gets the same
        // instance, so the code that starts it and the code that stops it act on one queue.
        bind(classOf[InternalDomainCommandQueue]).in(classOf[Singleton])
    }
}
