/*
 * Implements both checks: one looks for an active context among a flow's contexts, the other
 * queries stored slow-lane requests.
 */
package com.quamevex.internaldomain.domainlogic

import com.iteration3._
import com.quamevex.internaldb.slowlanerequest._
import com.quamevex.valeydomain
import com.quamevex.valeydomain.custom._

class FlowDomainLogicCode extends FlowDomainLogic {
  override def requestAlreadyInQ(fqFlowName: String, cid: String): Boolean = {
    // The contexts come from the valeydomain FlowDomainLogic obtained through Smile.grab, and an
    // empty result gives false.
    val flowContexts = Smile.grab[valeydomain.domainlogic.FlowDomainLogic].getAllFlowContextsByCid(fqFlowName, cid)
    flowContexts.exists((fc: FlowContext) => fc.isActive)
  }

  override def slowLaneRequestExists(fqFlowName: String, cid: String) = {
    SlowLaneRequestQuery().fqFlowName.is(fqFlowName).cid.is(cid).exists
  }
}
