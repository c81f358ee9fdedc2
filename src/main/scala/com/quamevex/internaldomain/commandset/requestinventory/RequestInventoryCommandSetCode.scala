/*
 * Defines createSlowLaneRequest by passing CreateSlowLaneRequestCommand.apply a body that persists
 * one request row. The body copies the input fields into a SlowLaneRequestRow, stamps it with the
 * current TimeService time, inserts it and returns the new id.
 */
package com.quamevex.internaldomain.commandset.requestinventory

import com.iteration3.Smile
import com.iteration3.smile.TimeService
import com.quamevex.internaldb.slowlanerequest.{SlowLaneRequestRow, SlowLaneRequestWriter}
import org.bson.types.ObjectId

class RequestInventoryCommandSetCode(domainLogicRef: DomainLogicRef) extends RequestInventoryCommandSetCommands {

  override def createSlowLaneRequest: CreateSlowLaneRequestCommand.Pre => CreateSlowLaneRequestCommand.Output = {
    CreateSlowLaneRequestCommand.apply { input: CreateSlowLaneRequestCommand.Input =>
      // The id is generated before the insert, so the value stored as _id is the same one returned
      // in Output.
      val reqId = new ObjectId()
      val row = SlowLaneRequestRow(
        _id = reqId,
        fqnFlowName = input.fqFlowName,
        primaryTeamCode = input.teamCode,
        netName = input.netName,
        priority = input.priority,
        requestDocument = input.initDocument,
        cId = input.cid,
        source = input.source,
        timeCreated = Smile.grab[TimeService].now,
        isUnique = input.ensureUniqueness)

      // If this insert throws, no Output is produced.
      SlowLaneRequestWriter().insert(row)

      CreateSlowLaneRequestCommand.Output(reqId)
    }
  }

}
