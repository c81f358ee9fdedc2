/*
 * Stores slow-lane request rows in the slowLaneRequests collection and looks them up.
 * SlowLaneRequestWriter turns one row into one document, and SlowLaneRequestQuery collects
 * equality filters field by field, then asks whether any stored document matches them all.
 */
package com.quamevex.internaldb.slowlanerequest

import com.iteration3.smile.Document
import com.mongodb.client.model.Filters
import com.quamevex.internaldb.InternalDb
import org.bson.conversions.Bson
import org.bson.types.ObjectId

case class SlowLaneRequestRow(
  _id: ObjectId,
  fqnFlowName: String,
  primaryTeamCode: Option[String],
  netName: Option[String],
  priority: Int,
  requestDocument: Document,
  cId: Option[String],
  source: Option[String],
  timeCreated: java.util.Date,
  isUnique: Boolean)

object SlowLaneRequestRow {
  /**
   * Fetched on each call; the database connects on first use, so internaldb.uri must be set before
   * any row is written or queried.
   */
  def collection = InternalDb.database.getCollection("slowLaneRequests")
}

case class SlowLaneRequestWriter() {
  /** Stores the row as one document; absent options are stored as null. */
  def insert(row: SlowLaneRequestRow): Unit = {
    SlowLaneRequestRow.collection.insertOne(new Document("_id", row._id)
      .append("fqnFlowName", row.fqnFlowName)
      .append("primaryTeamCode", row.primaryTeamCode.orNull)
      .append("netName", row.netName.orNull)
      .append("priority", row.priority)
      .append("requestDocument", row.requestDocument)
      .append("cId", row.cId.orNull)
      .append("source", row.source.orNull)
      .append("timeCreated", row.timeCreated)
      .append("isUnique", row.isUnique))
  }
}

/**
 * Selects stored rows by the fields the writer wrote.
 */
case class SlowLaneRequestQuery(filters: List[Bson] = Nil) {
  case class Field(name: String) {
    /**
     * Puts one equality filter in front of the existing ones and returns a new query, leaving this
     * one as it was; for example, SlowLaneRequestQuery().fqFlowName.is("a").cid.is("c") holds two
     * filters.
     */
    def is(value: String) = SlowLaneRequestQuery(Filters.eq(name, value) :: filters)
  }

  /**
   * Reads the stored field fqnFlowName, the name the writer uses.
   */
  def fqFlowName = Field("fqnFlowName")
  def cid = Field("cId")

  /**
   * True when at least one document matches every filter; first() gives null when none does.
   */
  def exists: Boolean = SlowLaneRequestRow.collection.find(Filters.and(filters: _*)).first() != null
}
