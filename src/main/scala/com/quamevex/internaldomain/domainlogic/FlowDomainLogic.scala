/*
 * Declares two checks for whether a request exists for a flow name and cid.
 */
package com.quamevex.internaldomain.domainlogic

trait FlowDomainLogic {
  def slowLaneRequestExists(fqFlowName: String, cid: String): Boolean
  def requestAlreadyInQ(fqFlowName: String, cid: String): Boolean  
}
