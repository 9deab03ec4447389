/*
 * Converts ReqExitPolicy values to and from a byte buffer as a 4-byte tag followed by at most one
 * payload field. read, write and allocationSize share the tag numbering 1 to 4 and must be changed
 * together.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeReqExitPolicy: FfiConverterRustBuffer<ReqExitPolicy> {
    override fun read(buf: ByteBuffer): ReqExitPolicy {
        
            return when(buf.getInt()) {
            // ExitOnEose carries no data, so only the tag is consumed.
            1 -> ReqExitPolicy.ExitOnEose
            // Tags 2 and 3 both carry a single unsigned short, so only the tag distinguishes
            // WaitForEvents from WaitForEventsAfterEose.
            2 -> ReqExitPolicy.WaitForEvents(
                FfiConverterUShort.read(buf),
                )
            3 -> ReqExitPolicy.WaitForEventsAfterEose(
                FfiConverterUShort.read(buf),
                )
            // The duration's byte layout is left entirely to FfiConverterDuration.
            4 -> ReqExitPolicy.WaitDurationAfterEose(
                FfiConverterDuration.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: ReqExitPolicy): ULong {
        return when(value) {
            is ReqExitPolicy.ExitOnEose -> {
                 // This variant is the tag alone, so its size is exactly 4 bytes.
                 4UL
            }
            is ReqExitPolicy.WaitForEvents -> {
                return (
                    FfiConverterUShort.allocationSize(value.num)
                    + 4UL
                )
            }
            is ReqExitPolicy.WaitForEventsAfterEose -> {
                return (
                    FfiConverterUShort.allocationSize(value.num)
                    + 4UL
                )
            }
            is ReqExitPolicy.WaitDurationAfterEose -> {
                return (
                    FfiConverterDuration.allocationSize(value.duration)
                    + 4UL
                )
            }
        }
        
    }

    /**
     * Writes the tag, then the payload, in the order read expects; ExitOnEose writes only its tag.
     */
    override fun write(value: ReqExitPolicy, buf: ByteBuffer) {
        when(value) {
            is ReqExitPolicy.ExitOnEose -> {
                buf.putInt(1)
                Unit
            }
            is ReqExitPolicy.WaitForEvents -> {
                buf.putInt(2)
                FfiConverterUShort.write(value.num, buf)
                Unit
            }
            is ReqExitPolicy.WaitForEventsAfterEose -> {
                buf.putInt(3)
                FfiConverterUShort.write(value.num, buf)
                Unit
            }
            is ReqExitPolicy.WaitDurationAfterEose -> {
                buf.putInt(4)
                FfiConverterDuration.write(value.duration, buf)
                Unit
            }
        }
        
    }


}
