/*
 * Returns the Props that start builds for the queue actor without changing them.
 */
package com.quamevex.internaldomain.queue

import akka.actor.Props

object InternalDomainCommandQueueConfig {
  def dressUp(props: Props) = props
}
