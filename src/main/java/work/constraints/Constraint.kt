/*
 * Result type that is either Satisfied or NotMet with an integer reason, printed as
 * ConstraintsNotMet(reason=n).
 */
package work.constraints

sealed class Constraint {

    object Satisfied : Constraint()

    data class NotMet(val reason: Int) : Constraint() {

        override fun toString(): String {
            return "ConstraintsNotMet(reason=$reason)"
        }
    }
}
