package com.quamevex.valeydomain.domainlogic

import com.mongodb.client.model.Filters
import com.quamevex.internaldb.InternalDb
import com.quamevex.valeydomain.custom.FlowContext
import scala.collection.JavaConverters._

class FlowDomainLogic {
  /** The flow contexts stored for this flow and cid, active or not. */
  def getAllFlowContextsByCid(fqFlowName: String, cid: String): List[FlowContext] =
    InternalDb.database.getCollection("flowContexts")
      .find(Filters.and(Filters.eq("fqFlowName", fqFlowName), Filters.eq("cid", cid)))
      .asScala.map(doc => FlowContext(doc.getBoolean("isActive", false))).toList
}
