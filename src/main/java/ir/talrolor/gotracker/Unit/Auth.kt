/*
 * Holds the login token, profile and notification token in memory.
 */
package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.DataModel.LoginModel

object Auth {
    var token:String?=null
    var profile : LoginModel?=null
    var notificationToken: String? = null
}
