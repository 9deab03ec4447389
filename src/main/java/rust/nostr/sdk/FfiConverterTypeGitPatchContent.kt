/*
 * Encodes the two GitPatchContent variants into a byte buffer as an Int tag, 1 for CoverLetter and
 * 2 for Patch, followed by that variant's fields, and decodes them back. The three methods must
 * agree on tags and field order. Patch also delegates its committer to the GitPatchCommitter
 * converter, so that nested layout becomes part of this one.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeGitPatchContent: FfiConverterRustBuffer<GitPatchContent> {
    override fun read(buf: ByteBuffer): GitPatchContent {
        // Any tag other than 1 or 2 throws RuntimeException instead of returning a value.
        return when(buf.getInt()) {
            1 -> GitPatchContent.CoverLetter(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterULong.read(buf),
                )
            // Patch fields are read as content, commit, parentCommit, the optional commitPgpSig,
            // then the nested committer, which is the order write uses.
            2 -> GitPatchContent.Patch(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                FfiConverterTypeGitPatchCommitter.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * For CoverLetter the size is 4 for the tag plus three strings and the ULong commitsLen, each
     * as sized by its converter.
     */
    override fun allocationSize(value: GitPatchContent): ULong {
        return when(value) {
            is GitPatchContent.CoverLetter -> (
                4UL
                + FfiConverterString.allocationSize(value.`title`)
                + FfiConverterString.allocationSize(value.`description`)
                + FfiConverterString.allocationSize(value.`lastCommit`)
                + FfiConverterULong.allocationSize(value.`commitsLen`)
            )
            is GitPatchContent.Patch -> (
                4UL
                + FfiConverterString.allocationSize(value.`content`)
                + FfiConverterString.allocationSize(value.`commit`)
                + FfiConverterString.allocationSize(value.`parentCommit`)
                + FfiConverterOptionalString.allocationSize(value.`commitPgpSig`)
                + FfiConverterTypeGitPatchCommitter.allocationSize(value.`committer`)
            )
        }
    }

    override fun write(value: GitPatchContent, buf: ByteBuffer) {
        when(value) {
            is GitPatchContent.CoverLetter -> {
                buf.putInt(1)
                FfiConverterString.write(value.`title`, buf)
                FfiConverterString.write(value.`description`, buf)
                FfiConverterString.write(value.`lastCommit`, buf)
                FfiConverterULong.write(value.`commitsLen`, buf)
                Unit
            }
            is GitPatchContent.Patch -> {
                // Tag 2 must match the Patch branch in read.
                buf.putInt(2)
                FfiConverterString.write(value.`content`, buf)
                FfiConverterString.write(value.`commit`, buf)
                FfiConverterString.write(value.`parentCommit`, buf)
                FfiConverterOptionalString.write(value.`commitPgpSig`, buf)
                FfiConverterTypeGitPatchCommitter.write(value.`committer`, buf)
                Unit
            }
        }
    }
}
