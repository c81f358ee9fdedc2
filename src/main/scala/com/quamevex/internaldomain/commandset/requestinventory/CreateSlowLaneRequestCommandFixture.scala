/*
 * Test scaffolding for the create-slow-lane-request command. A test states prior events through
 * given(), supplies the command input through when(), and gets a checker. The checker hands the
 * command, those events, the input and the collected print functions to the framework's
 * CommandChecker, which runs the command and checks the outcome.
 */
package com.quamevex.internaldomain.commandset.requestinventory

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

class CreateSlowLaneRequestCommandFixture extends CommandFixture {
    type GivenType = CreateSlowLaneRequestCommandGiven
    def given(events: Event*) = new CreateSlowLaneRequestCommandGiven(List(events: _*))

    /**
     * Shortcut for a check that starts with no prior events.
     */
    def checker(input: CreateSlowLaneRequestCommand.Input) = given().when(input)
}

class CreateSlowLaneRequestCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = CreateSlowLaneRequestCommandTypes
    type ActualCommandChecker = CreateSlowLaneRequestCommandChecker

    /**
     * Each call makes a new checker that carries this given's events and its print list as it
     * stands at that moment.
     */
    override def when(input: CreateSlowLaneRequestCommand.Input) = new CreateSlowLaneRequestCommandChecker(givenEvents, input, this.generalPrintList.toList)
}

class CreateSlowLaneRequestCommandChecker(
    givenEvents: List[Event],
    input: CreateSlowLaneRequestCommand.Input,
    generalPrintList: List[() => Any]
) extends CommandChecker[CreateSlowLaneRequestCommandTypes](CreateSlowLaneRequestCommand, givenEvents, input, generalPrintList) {
    
}
