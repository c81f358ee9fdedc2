/*
 * Registers this domain's command queue with the framework under the module name, and declares no
 * stream projectors.
 */
package com.quamevex.internaldomain

import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.domain.DomainMetaData
import com.iteration3.smile.query.Projector
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue

object InternalDomainMetaData extends DomainMetaData {
    val streamProjectorMap: Map[String, Projector] = Map()

    /**
     * The queue is fetched once, when this object is first initialised, and the map keeps that
     * instance.
     */
    val commandQueueMap: Map[String, SmileActorController] = Map(
        "InternalDomain" -> Smile.grab[InternalDomainCommandQueue]
    )
}
