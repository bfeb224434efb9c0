/*
 * Answers short chat remarks about everyday activities with fixed reply lines, remembering across
 * turns the activity, its phase and a subject or dish. replyTo first replays the message history
 * through recentTopic to rebuild the current Topic. It then passes the new text to advance.
 * advance either parses a fresh activity statement against the activities table or reads the text
 * as a follow-up, correction or recall question about the carried topic, using applyContinuation
 * and reduceKnown. The resulting Reduction chooses the reply: recallReply restates the topic,
 * respond and foodDetail pick phase-based lines, and the followup branches in replyTo cover
 * progress, workload, subject and taste remarks. The object keeps no mutable fields; every Topic
 * is rebuilt from context on each call, and text that fits nothing yields null.
 */
package com.vt.launcher.ui

/**
 * Rule-based replies to short remarks about everyday activities, keeping
 * track of the activity, its phase and a detail such as a subject or dish.
 */
internal object VTAiEverydayChat {
    /**
     * Returns a reply for text, or null when it is neither an activity remark nor a follow-up to
     * the topic rebuilt from context. Nothing is stored between calls, because the topic is
     * recomputed from the full history each time. The new text is judged against
     * context.lastReply, in the same way recentTopic judges each past user message against the
     * assistant message just before it.
     */
    fun replyTo(text: String, context: VTAiLocalContext): String? {
        // advance gives null when the text neither parses as an activity nor continues the recent
        // topic. With no recent topic, only a fresh parse can succeed.
        val result = advance(recentTopic(context), text, context.lastReply) ?: return null
        val topic = result.topic
        val recall = result.recall
        // A recall question is answered first. Its Reduction carries the topic unchanged and has
        // no followup, so none of the branches below would apply to it.
        if (recall != null) return recallReply(topic, recall)

        // corrected is set only by applyContinuation. It covers three cases: a "not X but Y"
        // correction, a restatement, and the bare negation of a stored subject or dish.
        if (result.corrected) {
            // For a phase correction, reduceKnown has already written the new phase into topic, so
            // the ordinary phase reply fits.
            result.followup?.phase?.let { return respond(topic, context) }
            // The detail is empty here only after the bare-negation path. A SUBJECT replacement
            // stores its whole value, and a DISH replacement succeeds only when dishPattern found
            // a dish name, so neither leaves the detail empty.
            if (topic.detail.isEmpty()) return "" +
                (if (topic.activity.id in food) "" else "") + ""
            // Otherwise the correction supplied a new subject or dish, which is now in
            // topic.detail.
            return "" + topic.detail + ""
        }

        // followup is null only for a Reduction built from a fresh parse. Every Reduction produced
        // by reduceKnown carries the non-null result of continuation. Fresh statements therefore
        // go straight to respond.
        val followup = result.followup ?: return respond(topic, context)
        // DONE, NOT_DONE, NOT_STARTED and NOW have already moved topic.phase in reduceKnown, so
        // they are answered like a statement in that phase.
        followup.phase?.let { return respond(topic, context) }
        val detail = topic.detail
        // SMOOTH and ROUGH are answered for any activity. MANY and FEW are answered only for
        // learning, work and offwork, the same set that reduceKnown accepts for them.
        when (followup) {
            Followup.SMOOTH -> return context.choose("\u633a\u987a\u5229\u5c31\u597d\uff0c\u6309\u8fd9\u4e2a\u8282\u594f\u6765\u3002", "\u90a3\u8fd9\u6bb5\u8fdb\u5c55\u4e0d\u9519\u5440\u3002", "\u987a\u987a\u5f53\u5f53\u7684\uff0c\u4e5f\u662f\u4e00\u4ef6\u503c\u5f97\u9ad8\u5174\u7684\u5c0f\u4e8b\u3002")
            Followup.ROUGH -> return context.choose("\u4e0d\u592a\u987a\u554a\uff0c\u6700\u8ba9\u4f60\u5361\u4f4f\u7684\u662f\u54ea\u4e00\u6bb5\uff1f", "\u5148\u628a\u6700\u4e0d\u987a\u7684\u90a3\u4e00\u70b9\u8bf4\u51fa\u6765\uff0c\u4e0d\u7528\u4e00\u6b21\u7406\u6e05\u5168\u90e8\u3002", "\u9047\u5230\u63d2\u66f2\u4e86\u5440\uff0c\u4f60\u60f3\u5148\u5410\u69fd\u4e24\u53e5\uff0c\u8fd8\u662f\u7f13\u4e00\u7f13\uff1f")
            Followup.MANY -> if (topic.activity.id in learning + setOf("work", "offwork")) return context.choose("\u4e8b\u60c5\u633a\u591a\u554a\uff0c\u5148\u53ea\u76ef\u773c\u524d\u6700\u8981\u7d27\u7684\u4e00\u9879\u3002", "\u90a3\u522b\u4e00\u53e3\u6c14\u625b\u4f4f\u5168\u90e8\uff0c\u80fd\u62c6\u5f00\u5c31\u4e00\u9879\u9879\u6765\u3002", "\u91cf\u6709\u70b9\u591a\uff0c\u5148\u5206\u6e05\u4eca\u5929\u4e00\u5b9a\u8981\u505a\u7684\u548c\u80fd\u665a\u70b9\u505a\u7684\u5427\u3002")
            Followup.FEW -> if (topic.activity.id in learning + setOf("work", "offwork")) return context.choose("\u4e0d\u7b97\u591a\u5c31\u597d\uff0c\u53ef\u4ee5\u4ece\u5bb9\u4e00\u70b9\u3002", "\u90a3\u5c31\u6309\u81ea\u5df1\u7684\u8282\u594f\u6765\u3002", "\u4e8b\u60c5\u4e0d\u591a\uff0c\u4e5f\u4e0d\u5fc5\u7279\u610f\u628a\u7a7a\u5f53\u586b\u6ee1\u3002")
            else -> Unit
        }
        // learning also contains code. reduceKnown accepts SUBJECT only for homework and study, so
        // the subject lines are reached only for those two, while DIFFICULT applies to all three.
        if (topic.activity.id in learning) {
            // SUBJECT carries no phase, so a DONE phase set earlier survives. A subject named
            // after finishing therefore gets completion wording instead of a prompt to start.
            if (followup == Followup.SUBJECT && topic.phase == Phase.DONE) return context.choose("\u539f\u6765\u5b8c\u6210\u7684\u662f" + detail + "\uff0c\u8fd9\u4e00\u6bb5\u611f\u89c9\u600e\u4e48\u6837\uff1f", detail + "\u5df2\u7ecf\u5fd9\u5b8c\u4e86\uff0c\u90a3\u5c31\u5148\u7f13\u53e3\u6c14\u3002", detail + "\u8fd9\u4e00\u9879\u5b8c\u6210\u4e86\uff0c\u8f9b\u82e6\u5566\u3002")
            if (followup == Followup.SUBJECT) return context.choose("" + detail + "\u3002\u5148\u6311\u4e00\u5c0f\u9898\u6216\u4e00\u5c0f\u8282\u5f00\u59cb\u5427\u3002", detail + "\u8fd9\u90e8\u5206\uff0c\u662f\u9898\u610f\u6ca1\u8bfb\u61c2\uff0c\u8fd8\u662f\u505a\u5230\u4e2d\u95f4\u5361\u4f4f\u4e86\uff1f", "" + detail + "\u773c\u524d\u8fd9\u4e00\u5c0f\u5757\u7406\u6e05\uff0c\u4e0d\u6025\u7740\u8d76\u5168\u90e8\u3002")
            if (followup == Followup.DIFFICULT) return context.choose("\u5361\u4f4f\u4e5f\u6b63\u5e38\u3002\u5148\u5206\u6e05\u695a\u662f\u54ea\u4e00\u6b65\u6ca1\u660e\u767d\uff0c\u4e0d\u7528\u4e00\u6b21\u89e3\u51b3\u5168\u90e8\u3002", "\u53ef\u4ee5\u5148\u56de\u770b\u76f8\u5173\u7b14\u8bb0\u6216\u4f8b\u5b50\uff1b\u8fd8\u662f\u4e0d\u660e\u767d\uff0c\u5c31\u627e\u8001\u5e08\u3001\u540c\u5b66\u6216\u540c\u4e8b\u8ba8\u8bba\u90a3\u4e00\u6b65\u3002", "\u5148\u628a\u5df2\u7ecf\u660e\u767d\u7684\u548c\u6ca1\u660e\u767d\u7684\u5206\u5f00\u5217\u51fa\u6765\uff0c\u5361\u70b9\u4f1a\u6e05\u695a\u4e9b\u3002")
        }
        if (topic.activity.id in food) {
            if (followup == Followup.UNTASTY) return context.choose("\u5473\u9053\u6ca1\u5230\u9884\u671f\u5440\uff0c\u662f\u504f\u54b8\u504f\u6de1\uff0c\u8fd8\u662f\u53e3\u611f\u4e0d\u592a\u5bf9\uff1f", "\u8fd9\u6b21\u5473\u9053\u4e0d\u592a\u6ee1\u610f\u4e5f\u6ca1\u5173\u7cfb\uff0c\u81f3\u5c11\u77e5\u9053\u4e0b\u56de\u60f3\u6539\u54ea\u4e00\u70b9\u4e86\u3002", "\u6ca1\u90a3\u4e48\u5408\u53e3\u5473\u554a\u3002\u4f60\u6700\u60f3\u6539\u8fdb\u7684\u662f\u54ea\u4e00\u70b9\uff1f")
            if (followup == Followup.TASTY) return context.choose("\u5408\u53e3\u5473\u5c31\u597d\uff0c\u8fd9\u4e00\u987f\u633a\u8ba9\u4eba\u6ee1\u8db3\u7684\u5427\u3002", "\u597d\u5403\u5c31\u662f\u8fd9\u987f\u996d\u7684\u5c0f\u6210\u5c31\u5566\u3002", "\u770b\u6765\u4f60\u5bf9\u8fd9\u6b21\u5473\u9053\u5f88\u6ee1\u610f\uff0c\u503c\u5f97\u8bb0\u4f4f\u8fd9\u4e2a\u642d\u914d\u3002")
            if (followup == Followup.UNTASTED) return context.choose("\u90a3\u5c31\u7b49\u4f60\u5c1d\u8fc7\u518d\u804a\u5473\u9053\u3002", "\u8fd8\u6ca1\u5c1d\u5440\uff0c\u4e0d\u6025\uff0c\u5148\u987e\u597d\u624b\u5934\u7684\u4e8b\u3002", "\u5473\u9053\u5148\u7559\u4e2a\u60ac\u5ff5\uff0c\u7b49\u5403\u7684\u65f6\u5019\u518d\u8bf4\u3002")
            // A dish named as a follow-up goes through the same foodDetail choice as a dish in the
            // original remark, keyed on the stored phase and activity id.
            if (followup == Followup.DISH) return foodDetail(detail, topic.phase, context, topic.activity.id)
        }
        // Any followup not answered by the branches above produces no reply.
        return null
    }

    /**
     * This gate applies to every input, recall questions included. It checks the raw length before
     * normalization: an empty text or one over 100 characters is refused. It then refuses texts
     * that match projectRequest, tested on the lowercased text, or doubleNegation.
     */
    private fun permitted(text: String): Boolean {
        if (text.length !in 1..100 || text.any { it in "" }) return false
        if (projectRequest.containsMatchIn(text.lowercase()) || doubleNegation.containsMatchIn(text)) return false
        return true
    }

    /**
     * This is the stricter gate for texts read as activity statements or follow-ups. On top of
     * permitted, it refuses any text containing inquiry wording and anything
     * VTAiCapabilities.isRequest reports as a request.
     */
    private fun eligible(text: String): Boolean =
        permitted(text) && !text.any { it in "" } &&
            !inquiry.containsMatchIn(text) && !VTAiCapabilities.isRequest(text)

    /**
     * Records which part of the stored topic a recall question asks about. ACTIVITY and ANY both
     * get the full activity-and-phase summary in recallReply.
     */
    private enum class Recall { ACTIVITY, SUBJECT, DISH, ANY }

    /**
     * Keeps only characters for which Char.isLetterOrDigit holds. CJK ideographs count as letters,
     * so the words survive while spaces and punctuation vanish. Every pattern is anchored on both
     * ends, so each one sees a single unbroken run. Example: "AB, CD!" becomes "ABCD".
     */
    private fun normalize(text: String) =
        text.filter(Char::isLetterOrDigit).trimEnd { it in "" }

    /**
     * Tries the activities in list order and returns a Topic for the first whose pattern matches
     * the whole value and passes the checks below. When two patterns fit the same text, the
     * earlier entry wins. allowBare admits a text made of the verb phrase alone. Returns null when
     * nothing matches.
     */
    private fun parse(value: String, allowBare: Boolean = false): Topic? {
        for (activity in activities) {
            // For homework, a trailing clause about what has to be drawn or written is ignored.
            val text = if (activity.id == "homework") {
                // Stripping the clause before matchEntire means it never has to fit the ending
                // fragment. The stripped text is also what the completion and subject lookups
                // below see.
                Regex("(?:\u9700\u8981|\u8981)(?:\u753b|\u5199)(?:\u4eba\u7269\u9aa8\u9abc|\u56fe|\u4f5c\u6587)$").replace(value, "")
            } else {
                value
            }
            // matchEntire requires prefix words, one verb phrase and ending words to cover the
            // whole normalized text. Any other word in the message makes this activity fail, and
            // the loop moves on.
            val match = activity.pattern.matchEntire(text) ?: continue
            // Group 1 is the run of prefix words and group 2 the run of ending words, as built in
            // Activity.pattern. The phase checks below read only these two captures.
            val before = match.groupValues[1]
            val after = match.groupValues[2]
            // prefix allows up to nine words, so its leading alternatives can repeat. If this
            // Regex finds more than one occurrence in the prefix capture, this activity is
            // rejected and the next one is tried.
            if (Regex("\u6211\u81ea\u5df1|\u6211\u4eec|\u6211").findAll(before).count() > 1) continue
            // A bare activity name only counts as a status remark after a small-talk prompt.
            if (before.isEmpty() && after.isEmpty() && !allowBare) continue
            // completed searches the whole text, not just the prefix. A finished marker inside the
            // verb phrase or the ending therefore counts as well.
            val completed = finished.containsMatchIn(text) ||
                (activity.id == "cook" && Regex("").containsMatchIn(text))
            // The branches are tested in order and the first true one wins. Reluctance beats plain
            // negation. Any negation beats future and completion. A future word beats completion,
            // so a planned remark that contains a finished marker is still PLAN.
            val phase = when {
                Regex("\u4e0d\u60f3|\u4e0d\u6253\u7b97|\u4e0d\u51c6\u5907").containsMatchIn(before) -> Phase.RELUCTANT
                Regex("\u4e0d\u662f|\u4e0d\u5728|\u6ca1\u5728|\u4e0d\u518d").containsMatchIn(before) -> Phase.NOT_DOING
                // Under a negated prefix, completed chooses between NOT_DONE, when the text also
                // carries a finished marker, and the not-started or not-doing phases.
                Regex("\u8fd8\u6ca1|\u8fd8\u6ca1\u6709|\u6ca1\u6709|\u6ca1|\u4e0d").containsMatchIn(before) ->
                    if (completed) Phase.NOT_DONE else if ("" in before) Phase.NOT_STARTED else Phase.NOT_DOING
                future.containsMatchIn(before) -> Phase.PLAN
                completed -> Phase.DONE
                Regex("").containsMatchIn(before) -> Phase.RECENT
                "" in after || "" in after -> Phase.RECENT
                Regex("\u6b63\u5728|\u8fd8\u5728|\u4e00\u76f4\u5728|\u5728|\u6b63|\u73b0\u5728|\u8fd9\u4f1a|\u76ee\u524d").containsMatchIn(before) ||
                    "" in after || "" in after -> Phase.NOW
                else -> Phase.SHARE
            }
            // Only cook, homework and study take a detail from the remark itself. The first dish
            // or subject found anywhere in the text is kept; if none is found the detail stays
            // empty.
            val detail = when (activity.id) {
                "cook" -> Regex(dishes).find(text)?.value.orEmpty()
                "homework", "study" -> Regex(subjects).find(text)?.value.orEmpty()
                else -> ""
            }
            val past = Regex("").find(before)?.value.orEmpty()
            // The return ends the loop. Once an activity matches and passes the checks, later
            // entries are never tried for this text.
            return Topic(activity, phase, detail, past)
        }
        return null
    }

    /**
     * Where the activity stands. NOW, RECENT, DONE and PLAN come from markers in the remark.
     * NOT_DONE, NOT_STARTED, NOT_DOING and RELUCTANT come from negated or unwilling prefixes.
     * SHARE is the else branch, used when no marker decides. respond and recallReply both switch
     * over every value.
     */
    private enum class Phase { NOW, RECENT, DONE, PLAN, NOT_DONE, NOT_STARTED, NOT_DOING, RELUCTANT, SHARE }

    /**
     * Topic is immutable. Every change is made through copy, so each Reduction holds its own
     * version. detail holds subject or dish text and is empty when none is known. past is taken
     * from the prefix capture and is read only by the RECENT replies in respond.
     */
    private data class Topic(
        val activity: Activity,
        val phase: Phase,
        val detail: String = "",
        val past: String = ""
    )

    /**
     * The result of reading one message against the current topic. A fresh parse leaves followup
     * and recall null. A recall question sets only recall. reduceKnown sets followup. corrected
     * marks that a correction changed the phase or the detail.
     */
    private data class Reduction(
        val topic: Topic,
        val followup: Followup? = null,
        val recall: Recall? = null,
        val corrected: Boolean = false
    )

    /**
     * verbs is a regex alternation of the phrases naming the activity. now, done and plan are the
     * reply choices respond passes to context.choose for the NOW, DONE and PLAN phases. label is
     * the name used in templates and in recallReply.
     */
    private data class Activity(
        val id: String,
        val label: String,
        val verbs: String,
        val now: List<String>,
        val done: List<String>,
        val plan: List<String>
    ) {
        /**
         * The pattern is compiled once per entry while the activities list is built. prefix and
         * ending are const and inlined, so they are available at that point. parse reads groups 1
         * and 2, so verbs may use only non-capturing groups: a capturing group there would become
         * group 2 and push ending to group 3.
         */
        val pattern: Regex = Regex(
                "^($prefix)(?:" +
                    verbs +
                    ")($ending)$"
            )
    }


    /**
     * The kind of short follow-up a message is. The four entries that carry a phase overwrite
     * topic.phase in reduceKnown. The others keep the phase: they either store a detail (SUBJECT,
     * DISH) or select a specialised reply in replyTo.
     */
    private enum class Followup(val phase: Phase? = null) {
        DONE(Phase.DONE), NOT_DONE(Phase.NOT_DONE), NOT_STARTED(Phase.NOT_STARTED),
        NOW(Phase.NOW), SMOOTH, ROUGH, MANY, FEW, SUBJECT, DIFFICULT,
        TASTY, UNTASTY, UNTASTED, DISH
    }

    /**
     * The list order is the match priority in parse. Each entry supplies three reply choices for
     * each of its now, done and plan lists. cook's verbs embed dishes and homework's embed
     * subjects, so those names can appear inside the matched verb phrase as well as be extracted
     * as the detail.
     */
    private val activities = listOf(
        Activity(
            "cook", "",
            "(?:\u505a|\u716e|\u70e7)(?:\u597d|\u5b8c|\u4e86)?\u996d|(?:\u505a|\u7092)(?:\u597d|\u5b8c|\u4e86)?\u83dc|\u4e0b\u53a8|\u51c6\u5907\u996d\u83dc|(?:\u505a|\u7092|\u716e)(?:\u4e86|\u597d|\u5b8c)?(?:$dishes)",
            listOf("\u5728\u53a8\u623f\u5fd9\u5462\u3002\u4eca\u5929\u51c6\u5907\u505a\u4ec0\u4e48\uff1f", "\u505a\u996d\u65f6\u95f4\u5230\uff0c\u5148\u987e\u597d\u9505\u91cc\u7684\u4e1c\u897f\uff0c\u4e0d\u6025\u7740\u56de\u6211\u3002", "\u4f60\u5148\u5fd9\u7740\u505a\u996d\uff0c\u60f3\u804a\u4eca\u5929\u7684\u83dc\u5355\u4e5f\u884c\u3002"),
            listOf("\u996d\u505a\u597d\u4e86\u5440\uff0c\u4eca\u5929\u505a\u4e86\u4ec0\u4e48\uff1f", "\u53a8\u623f\u8fd9\u4e00\u6bb5\u5fd9\u5b8c\u4e86\u3002\u5c1d\u8fc7\u5473\u9053\u4e86\u5417\uff1f", "\u505a\u996d\u5b8c\u6210\uff0c\u8f9b\u82e6\u8fd9\u4f4d\u638c\u52fa\u7684\u4e86\u3002"),
            listOf("\u51c6\u5907\u4e0b\u53a8\u5566\uff0c\u83dc\u5355\u60f3\u597d\u4e86\u5417\uff1f", "\u5148\u770b\u770b\u624b\u8fb9\u6709\u4ec0\u4e48\u98df\u6750\uff0c\u505a\u987f\u7b80\u5355\u7684\u4e5f\u5f88\u597d\u3002", "\u8981\u5f00\u59cb\u505a\u996d\u4e86\u5440\uff0c\u60f3\u5403\u6e05\u6de1\u4e00\u70b9\u8fd8\u662f\u6709\u6ecb\u5473\u4e00\u70b9\u7684\uff1f")
        ),
        Activity(
            "", "",
            "\u5403(?:\u5b8c|\u597d|\u4e86)?(?:\u996d|\u665a\u996d|\u5348\u996d|\u65e9\u996d|\u65e9\u9910|\u5348\u9910|\u665a\u9910|\u591c\u5bb5)|\u5403\u5b8c\u4e86|\u5403\u597d\u4e86",
            listOf("\u5148\u597d\u597d\u5403\u996d\uff0c\u4e0d\u7528\u6025\u7740\u56de\u6d88\u606f\u3002", "\u5403\u996d\u5462\uff0c\u4eca\u5929\u5403\u7684\u4ec0\u4e48\uff1f", "\u7528\u9910\u65f6\u95f4\uff0c\u613f\u8fd9\u4e00\u987f\u5408\u4f60\u7684\u53e3\u5473\u3002"),
            listOf("", "\u8fd9\u4e00\u987f\u5403\u597d\u4e86\u3002\u63a5\u4e0b\u6765\u60f3\u6b47\u4f1a\u513f\u8fd8\u662f\u804a\u804a\uff1f", "\u996d\u5403\u5b8c\u4e86\u5440\uff0c\u6709\u54ea\u9053\u83dc\u503c\u5f97\u5938\u4e00\u5938\uff1f"),
            listOf("\u51c6\u5907\u5403\u996d\u5566\uff0c\u5df2\u7ecf\u60f3\u597d\u5403\u4ec0\u4e48\u4e86\u5417\uff1f", "\u5148\u628a\u8fd9\u4e00\u987f\u5b89\u6392\u597d\uff0c\u804a\u5929\u4e0d\u7740\u6025\u3002", "\u8981\u53bb\u5403\u996d\u4e86\uff0c\u90a3\u795d\u4f60\u627e\u5230\u5408\u53e3\u5473\u7684\u3002")
        ),
        Activity(
            "homework", "",
            "(?:\u5199|\u505a)(?:\u5b8c|\u597d|\u4e86)?(?:(?:$subjects))?\u4f5c\u4e1a|\u5199(?:\u5b8c|\u597d|\u4e86)?\u529f\u8bfe",
            listOf("\u5728\u5199\u4f5c\u4e1a\u5440\uff0c\u662f\u54ea\u4e00\u79d1\uff1f", "\u90a3\u5c31\u4e00\u5c0f\u6bb5\u4e00\u5c0f\u6bb5\u6765\uff0c\u4e0d\u5fc5\u4e00\u4e0b\u76ef\u7740\u5168\u90e8\u4f5c\u4e1a\u3002", "\u4f5c\u4e1a\u8fdb\u884c\u4e2d\u3002\u73b0\u5728\u5199\u5f97\u987a\u5229\uff0c\u8fd8\u662f\u6709\u70b9\u5361\u4f4f\uff1f"),
            listOf("\u4f5c\u4e1a\u5199\u5b8c\u4e86\uff0c\u7ed9\u81ea\u5df1\u7559\u70b9\u5598\u53e3\u6c14\u7684\u65f6\u95f4\u5427\u3002", "\u8fd9\u4e00\u9879\u5b8c\u6210\u4e86\uff0c\u8f9b\u82e6\u5566\u3002", "\u5199\u5b8c\u4f5c\u4e1a\u5566\uff0c\u63a5\u4e0b\u6765\u7ec8\u4e8e\u80fd\u677e\u4e00\u53e3\u6c14\u4e86\u3002"),
            listOf("\u51c6\u5907\u5199\u4f5c\u4e1a\u4e86\uff0c\u53ef\u4ee5\u5148\u6311\u4e00\u9879\u5bb9\u6613\u8d77\u6b65\u7684\u3002", "\u5148\u628a\u8fd9\u6b21\u8981\u5199\u7684\u4e1c\u897f\u6446\u597d\uff0c\u4e00\u9879\u9879\u6765\u3002", "\u8981\u5f00\u59cb\u5199\u4f5c\u4e1a\u5566\uff0c\u662f\u54ea\u4e00\u79d1\u5148\u4e0a\uff1f")
        ),
        Activity(
            "study", "",
            "\u5b66\u4e60|\u590d\u4e60(?:\u529f\u8bfe)?|\u9884\u4e60(?:\u529f\u8bfe)?|\u80cc(?:\u5b8c|\u4e86)?\u5355\u8bcd",
            listOf("\u5728\u5b66\u4e60\u5440\uff0c\u4eca\u5929\u4e3b\u8981\u770b\u54ea\u4e00\u5757\uff1f", "\u5148\u6293\u4f4f\u773c\u524d\u8fd9\u4e00\u5c0f\u8282\uff0c\u6162\u6162\u63a8\u8fdb\u5c31\u597d\u3002", "\u5b66\u4e60\u8fdb\u884c\u4e2d\u3002\u4f60\u66f4\u60f3\u5b89\u9759\u4e13\u6ce8\uff0c\u8fd8\u662f\u4e2d\u9014\u804a\u4e24\u53e5\uff1f"),
            listOf("\u8fd9\u4e00\u6bb5\u5b66\u5b8c\u4e86\uff0c\u7a0d\u5fae\u7f13\u4e00\u7f13\u5427\u3002", "\u5b66\u4e60\u544a\u4e00\u6bb5\u843d\uff0c\u6709\u6ca1\u6709\u54ea\u4e2a\u5730\u65b9\u6bd4\u521a\u624d\u6e05\u695a\u4e86\uff1f", "\u5b8c\u6210\u4e00\u6bb5\u5b66\u4e60\uff0c\u4e5f\u662f\u5b9e\u5b9e\u5728\u5728\u7684\u8fdb\u5c55\u3002"),
            listOf("\u51c6\u5907\u5b66\u4e60\u5566\uff0c\u5148\u5b9a\u4e00\u4e2a\u5c0f\u76ee\u6807\u5c31\u884c\u3002", "\u628a\u8981\u770b\u7684\u5185\u5bb9\u7f29\u5230\u4e00\u5c0f\u5757\uff0c\u4f1a\u6bd4\u8f83\u5bb9\u6613\u5f00\u59cb\u3002", "\u8981\u5f00\u59cb\u5b66\u4e60\u4e86\uff0c\u4eca\u5929\u6253\u7b97\u5148\u770b\u4ec0\u4e48\uff1f")
        ),
        Activity(
            "work", "", "\u5de5\u4f5c|\u4e0a\u73ed|\u52a0\u73ed|\u529e\u516c",
            listOf("\u5728\u5fd9\u5de5\u4f5c\u554a\uff0c\u773c\u524d\u8fd9\u4ef6\u4e8b\u8fd8\u987a\u5229\u5417\uff1f", "\u4f60\u5148\u5fd9\u624b\u5934\u7684\u4e8b\uff0c\u6211\u8fd9\u8fb9\u4e0d\u50ac\u56de\u590d\u3002", "\u5de5\u4f5c\u4e2d\u4e5f\u80fd\u6765\u804a\u4e24\u53e5\u3002\u4eca\u5929\u4e8b\u60c5\u591a\u4e0d\u591a\uff1f"),
            listOf("\u8fd9\u4e00\u6bb5\u5de5\u4f5c\u7ed3\u675f\u4e86\uff0c\u5148\u677e\u53e3\u6c14\u3002", "\u5fd9\u5b8c\u5de5\u4f5c\u5566\uff0c\u4eca\u5929\u6574\u4f53\u8fd8\u987a\u5229\u5417\uff1f", "\u5de5\u4f5c\u544a\u4e00\u6bb5\u843d\uff0c\u63a5\u4e0b\u6765\u7559\u70b9\u65f6\u95f4\u7ed9\u81ea\u5df1\u5427\u3002"),
            listOf("\u51c6\u5907\u5f00\u59cb\u5de5\u4f5c\u4e86\uff0c\u5148\u627e\u51fa\u773c\u524d\u6700\u8981\u7d27\u7684\u4e00\u4ef6\u4e8b\u5427\u3002", "\u8981\u53bb\u5fd9\u5de5\u4f5c\u5566\uff0c\u5e0c\u671b\u4eca\u5929\u80fd\u5c11\u4e9b\u4e34\u65f6\u63d2\u66f2\u3002", "\u5148\u5b89\u6392\u597d\u7b2c\u4e00\u6b65\uff0c\u4e0d\u5fc5\u4e00\u4e0a\u6765\u5c31\u628a\u5168\u90e8\u4efb\u52a1\u625b\u4f4f\u3002")
        ),
        Activity(
            "offwork", "", "",
            listOf("\u5728\u5fd9\u4e0b\u73ed\u524d\u7684\u6536\u5c3e\u5440\uff0c\u5148\u628a\u624b\u5934\u5b89\u6392\u597d\u3002", "\u4e0b\u73ed\u8fd9\u4f1a\u513f\u5148\u987e\u597d\u624b\u5934\u7684\u4e8b\u3002", "\u5feb\u5230\u4f11\u606f\u65f6\u95f4\u5566\uff0c\u4e0d\u7528\u6025\u7740\u56de\u6d88\u606f\u3002"),
            listOf("\u4e0b\u73ed\u5566\uff0c\u4eca\u5929\u5fd9\u5f97\u600e\u4e48\u6837\uff1f", "\u4e00\u5929\u5de5\u4f5c\u544a\u4e00\u6bb5\u843d\uff0c\u53ef\u4ee5\u677e\u53e3\u6c14\u4e86\u3002", "\u4e0b\u73ed\u4e86\uff0c\u63a5\u4e0b\u6765\u7ed9\u81ea\u5df1\u7559\u70b9\u65f6\u95f4\u5427\u3002"),
            listOf("\u51c6\u5907\u4e0b\u73ed\u5566\uff0c\u5148\u628a\u6536\u5c3e\u7684\u4e8b\u5b89\u6392\u597d\u3002", "\u5feb\u4e0b\u73ed\u4e86\uff0c\u4e4b\u540e\u60f3\u600e\u4e48\u653e\u677e\uff1f", "\u8981\u4e0b\u73ed\u5566\uff0c\u5148\u6536\u597d\u4e1c\u897f\uff0c\u4e0d\u6025\u7740\u56de\u6211\u3002")
        ),
        Activity(
            "code", "", "\u5199(?:\u5b8c|\u597d|\u4e86)?\u4ee3\u7801|\u7f16\u7a0b",
            listOf("\u5728\u5199\u4ee3\u7801\u5440\uff0c\u8fdb\u5c55\u8fd8\u987a\u5229\u5417\uff1f", "\u4f60\u5148\u4e13\u6ce8\u624b\u5934\u8fd9\u4e00\u6bb5\uff0c\u4e0d\u7528\u6025\u7740\u5207\u8fc7\u6765\u804a\u5929\u3002", "\u539f\u6765\u5728\u5fd9\u4ee3\u7801\u3002\u662f\u987a\u624b\u63a8\u8fdb\uff0c\u8fd8\u662f\u5148\u6b47\u4e00\u4f1a\u513f\uff1f"),
            listOf("\u8fd9\u6bb5\u4ee3\u7801\u5199\u5b8c\u4e86\uff0c\u5148\u4ece\u5c4f\u5e55\u524d\u7f13\u4e00\u7f13\u4e5f\u597d\u3002", "\u5199\u5b8c\u4e00\u6bb5\u5566\uff0c\u4eca\u5929\u8fdb\u5c55\u600e\u4e48\u6837\uff1f", "\u4ee3\u7801\u8fd9\u4e00\u9879\u544a\u4e00\u6bb5\u843d\uff0c\u8f9b\u82e6\u5566\u3002"),
            listOf("\u51c6\u5907\u5199\u4ee3\u7801\u5566\uff0c\u53ef\u4ee5\u5148\u60f3\u6e05\u695a\u8fd9\u4e00\u5c0f\u6bb5\u8981\u89e3\u51b3\u4ec0\u4e48\u3002", "\u5148\u628a\u773c\u524d\u7684\u5c0f\u76ee\u6807\u5b9a\u4e0b\u6765\uff0c\u518d\u5f00\u59cb\u6572\u5427\u3002", "\u8981\u5f00\u59cb\u7f16\u7a0b\u4e86\uff0c\u5148\u505a\u4e00\u4e2a\u5bb9\u6613\u786e\u8ba4\u7684\u5c0f\u6539\u52a8\u4e5f\u4e0d\u9519\u3002")
        ),
        Activity(
            "exercise", "", "\u8fd0\u52a8|\u953b\u70bc|\u8dd1(?:\u5b8c|\u4e86)?\u6b65|\u5065\u8eab|\u6253(?:\u5b8c|\u4e86)?\u7403|\u8e22(?:\u5b8c|\u4e86)?\u7403",
            listOf("\u5728\u8fd0\u52a8\u5440\uff0c\u5148\u987e\u597d\u773c\u524d\uff0c\u4e0d\u7528\u8fb9\u52a8\u8fb9\u56de\u6d88\u606f\u3002", "\u8fd0\u52a8\u65f6\u95f4\uff0c\u6309\u81ea\u5df1\u7684\u8282\u594f\u6765\u5c31\u597d\u3002", "\u4eca\u5929\u5b89\u6392\u4e86\u8fd0\u52a8\uff0c\u505a\u7684\u662f\u54ea\u4e00\u79cd\uff1f"),
            listOf("\u8fd0\u52a8\u7ed3\u675f\u5566\uff0c\u4eca\u5929\u611f\u89c9\u5982\u4f55\uff1f", "\u8fd9\u4e00\u6bb5\u8fd0\u52a8\u5b8c\u6210\u4e86\uff0c\u6b47\u4e00\u4f1a\u513f\u5427\u3002", "\u52a8\u5b8c\u4e86\uff0c\u63a5\u4e0b\u6765\u60f3\u5b89\u9759\u4f11\u606f\u8fd8\u662f\u804a\u51e0\u53e5\uff1f"),
            listOf("\u51c6\u5907\u53bb\u8fd0\u52a8\u5440\uff0c\u6309\u81ea\u5df1\u7684\u60c5\u51b5\u5b89\u6392\u5c31\u597d\u3002", "\u4eca\u5929\u60f3\u8dd1\u8dd1\u6b65\uff0c\u8fd8\u662f\u505a\u522b\u7684\u8fd0\u52a8\uff1f", "\u8981\u53bb\u6d3b\u52a8\u4e00\u4e0b\u5566\uff0c\u4e0d\u5fc5\u548c\u522b\u4eba\u6bd4\u8fdb\u5ea6\u3002")
        ),
        Activity(
            "walk", "", "\u6563(?:\u5b8c|\u4e86)?\u6b65|\u905b\u5f2f(?:\u513f)?|\u8d70(?:\u5b8c|\u4e86)?\u8def",
            listOf("\u5728\u5916\u9762\u8d70\u8d70\u5440\uff0c\u5148\u7559\u610f\u811a\u4e0b\u548c\u6765\u5f80\u8f66\u8f86\u3002", "\u6563\u6b65\u4e5f\u633a\u9002\u5408\u6362\u6362\u601d\u7eea\uff0c\u4e0d\u7740\u6025\u56de\u6d88\u606f\u3002", "\u6162\u6162\u8d70\u5c31\u597d\uff0c\u60f3\u804a\u4ec0\u4e48\u7b49\u505c\u4e0b\u6765\u518d\u8bf4\u3002"),
            listOf("\u6563\u6b65\u56de\u6765\u5566\uff0c\u8fd9\u4e00\u8def\u600e\u4e48\u6837\uff1f", "\u8d70\u5b8c\u4e00\u5708\u4e86\uff0c\u5fc3\u91cc\u6709\u6ca1\u6709\u677e\u5feb\u4e00\u70b9\uff1f", "\u6563\u6b65\u7ed3\u675f\uff0c\u63a5\u4e0b\u6765\u60f3\u505a\u70b9\u4ec0\u4e48\uff1f"),
            listOf("\u51c6\u5907\u51fa\u53bb\u8d70\u8d70\u5440\uff0c\u6309\u81ea\u5df1\u7684\u8282\u594f\u5c31\u597d\u3002", "\u53bb\u6563\u6563\u6b65\u4e5f\u884c\uff0c\u8def\u4e0a\u6ce8\u610f\u5b89\u5168\u3002", "\u8981\u53bb\u905b\u5f2f\u5566\uff0c\u7b49\u56de\u6765\u518d\u6162\u6162\u804a\u3002")
        ),
        Activity(
            "out", "", "\u51fa\u95e8|\u51fa\u53bb|\u5916\u51fa|\u901b(?:\u5b8c|\u4e86)?\u8857|\u4e70(?:\u5b8c|\u4e86)?\u4e1c\u897f|\u8d2d\u7269",
            listOf("\u5728\u5916\u9762\u5fd9\u5462\uff0c\u5148\u7167\u987e\u597d\u624b\u5934\u7684\u4e8b\u3002", "\u51fa\u95e8\u8fd9\u4e00\u8d9f\u662f\u529e\u4e8b\uff0c\u8fd8\u662f\u968f\u4fbf\u901b\u901b\uff1f", "\u4f60\u5148\u5fd9\u5916\u9762\u7684\u5b89\u6392\uff0c\u804a\u5929\u4e0d\u8d76\u65f6\u95f4\u3002"),
            listOf("\u5916\u9762\u7684\u4e8b\u5fd9\u5b8c\u4e86\u5440\uff0c\u8fd8\u987a\u5229\u5417\uff1f", "\u8fd9\u4e00\u8d9f\u7ed3\u675f\u5566\uff0c\u53ef\u4ee5\u7f13\u4e00\u7f13\u4e86\u3002", "\u51fa\u95e8\u7684\u5b89\u6392\u5b8c\u6210\u4e86\uff0c\u63a5\u4e0b\u6765\u60f3\u600e\u4e48\u653e\u677e\uff1f"),
            listOf("\u51c6\u5907\u51fa\u95e8\u4e86\uff0c\u4e34\u8d70\u524d\u786e\u8ba4\u4e00\u4e0b\u8981\u5e26\u7684\u4e1c\u897f\u5427\u3002", "\u8981\u51fa\u95e8\u5566\uff0c\u8def\u4e0a\u7559\u610f\u5b89\u5168\u3002", "\u5148\u5fd9\u4f60\u7684\u51fa\u95e8\u5b89\u6392\uff0c\u56de\u6765\u60f3\u804a\u518d\u63a5\u7740\u804a\u3002")
        ),
        Activity(
            "rest", "", "\u4f11\u606f|\u6b47(?:\u4e00\u4f1a\u513f|\u4f1a\u513f|\u4e00\u4e0b)?|\u653e\u677e",
            listOf("\u90a3\u5c31\u5b89\u5fc3\u6b47\u4e00\u4f1a\u513f\uff0c\u4e0d\u7528\u7ed9\u4f11\u606f\u4e5f\u6392\u6ee1\u4efb\u52a1\u3002", "\u4f11\u606f\u4e2d\u4e5f\u53ef\u4ee5\u4ec0\u4e48\u90fd\u4e0d\u505a\u3002", "\u8fd9\u4f1a\u513f\u60f3\u5b89\u9759\u5f85\u7740\uff0c\u8fd8\u662f\u968f\u4fbf\u804a\u4e24\u53e5\uff1f"),
            listOf("\u4f11\u606f\u544a\u4e00\u6bb5\u843d\u5566\uff0c\u63a5\u4e0b\u6765\u6162\u6162\u6765\u3002", "\u6b47\u8fc7\u4e00\u4f1a\u513f\u4e86\uff0c\u73b0\u5728\u60f3\u505a\u70b9\u4ec0\u4e48\uff1f", "\u4f11\u606f\u7ed3\u675f\u4e5f\u4e0d\u7528\u7acb\u523b\u8d76\u8fdb\u5ea6\uff0c\u6309\u4f60\u7684\u5b89\u6392\u6765\u3002"),
            listOf("\u51c6\u5907\u4f11\u606f\u4e86\u5440\uff0c\u5148\u628a\u773c\u524d\u7684\u4e8b\u653e\u4e00\u653e\u3002", "\u7559\u4e00\u6bb5\u4e0d\u8d76\u4efb\u52a1\u7684\u65f6\u95f4\u4e5f\u5f88\u597d\u3002", "\u90a3\u5c31\u53bb\u6b47\u4f1a\u513f\uff0c\u7b49\u60f3\u804a\u4e86\u518d\u6765\u3002")
        ),
        Activity(
            "sleep", "", "",
            listOf("\u662f\u51c6\u5907\u7761\uff0c\u8fd8\u662f\u521a\u8eba\u4e0b\uff1f\u4e0d\u7528\u6491\u7740\u56de\u6d88\u606f\u3002", "\u8981\u4f11\u606f\u7684\u8bdd\uff0c\u804a\u5929\u53ef\u4ee5\u665a\u70b9\u518d\u63a5\u4e0a\u3002", "\u90a3\u5148\u653e\u4e0b\u804a\u5929\uff0c\u597d\u597d\u4f11\u606f\u5427\u3002"),
            listOf("\u9192\u6765\u5566\uff0c\u5148\u6162\u6162\u8fdb\u5165\u4eca\u5929\u7684\u8282\u594f\u3002", "\u8fd9\u4e00\u89c9\u7ed3\u675f\u4e86\uff0c\u73b0\u5728\u60f3\u505a\u70b9\u4ec0\u4e48\uff1f", "\u7761\u9192\u4e86\u5440\uff0c\u4e0d\u7528\u9a6c\u4e0a\u628a\u4e8b\u60c5\u6392\u5f97\u592a\u6ee1\u3002"),
            listOf("\u51c6\u5907\u7761\u4e86\uff0c\u90a3\u5148\u4e0d\u6253\u6270\u4f60\uff0c\u665a\u70b9\u518d\u804a\u3002", "\u53bb\u4f11\u606f\u5427\uff0c\u804a\u5929\u4e0d\u7528\u8d76\u7740\u804a\u5b8c\u3002", "\u8981\u7761\u89c9\u4e86\u5440\uff0c\u795d\u4f60\u4f11\u606f\u5f97\u8212\u5fc3\u3002")
        ),
        Activity(
            "watch", "",
            "\u770b(?:\u5b8c|\u4e86)?(?:\u89c6\u9891|\u77ed\u89c6\u9891|\u7535\u89c6|\u7535\u5f71|\u5267|\u7535\u89c6\u5267|\u8282\u76ee)|\u5237(?:\u5b8c|\u4e86)?(?:\u89c6\u9891|\u77ed\u89c6\u9891|\u5267)|\u770b(?:\u5b8c|\u4e86)?(?:\u6f14\u5458)?(?:\u8868\u6f14|\u6f14\u51fa)",
            listOf("\u5728\u770b\u8282\u76ee\u5440\uff0c\u770b\u7684\u662f\u4ec0\u4e48\u7c7b\u578b\uff1f", "\u90a3\u5c31\u5148\u4eab\u53d7\u8fd9\u4e00\u6bb5\uff0c\u6709\u610f\u601d\u7684\u5730\u65b9\u53ef\u4ee5\u8bf4\u8bf4\u3002", "\u4f60\u5148\u770b\u7740\uff0c\u60f3\u804a\u89c2\u540e\u611f\u4e5f\u53ef\u4ee5\u3002"),
            listOf("\u770b\u5b8c\u5566\uff0c\u6709\u54ea\u4e2a\u7247\u6bb5\u8ba9\u4f60\u8bb0\u4f4f\u4e86\uff1f", "\u8fd9\u6bb5\u770b\u5b8c\u4e86\uff0c\u6574\u4f53\u662f\u559c\u6b22\u8fd8\u662f\u4e00\u822c\uff1f", "\u770b\u5b8c\u4e00\u90e8\u6216\u4e00\u6bb5\u4e4b\u540e\uff0c\u6700\u5148\u60f3\u8bf4\u7684\u662f\u4ec0\u4e48\uff1f"),
            listOf("\u51c6\u5907\u770b\u70b9\u4e1c\u897f\u653e\u677e\u5566\uff0c\u504f\u8f7b\u677e\u7684\u8fd8\u662f\u5267\u60c5\u7c7b\u7684\uff1f", "\u5148\u6311\u4e00\u4e2a\u4f60\u771f\u60f3\u770b\u7684\uff0c\u4e0d\u5fc5\u4e00\u76f4\u7ffb\u6765\u7ffb\u53bb\u3002", "\u8981\u5f00\u59cb\u770b\u8282\u76ee\u4e86\uff0c\u60f3\u8f7b\u677e\u4e00\u4e0b\u4e5f\u633a\u597d\u3002")
        ),
        Activity(
            "read", "", "\u770b(?:\u5b8c|\u4e86)?\u4e66|\u8bfb(?:\u5b8c|\u4e86)?\u4e66|\u9605\u8bfb",
            listOf("\u5728\u770b\u4e66\u5440\uff0c\u8bfb\u7684\u662f\u4ec0\u4e48\u7c7b\u578b\uff1f", "\u5148\u8bfb\u773c\u524d\u8fd9\u4e00\u6bb5\u5c31\u597d\uff0c\u6709\u611f\u53d7\u4e5f\u53ef\u4ee5\u804a\u804a\u3002", "\u770b\u4e66\u65f6\u95f4\uff0c\u90a3\u6211\u4e0d\u50ac\u4f60\u56de\u590d\u3002"),
            listOf("\u8fd9\u4e00\u6bb5\u8bfb\u5b8c\u4e86\uff0c\u6709\u6ca1\u6709\u54ea\u53e5\u8bdd\u7559\u5728\u5fc3\u91cc\uff1f", "\u770b\u5b8c\u5566\uff0c\u6574\u4f53\u8bfb\u7740\u600e\u4e48\u6837\uff1f", "\u8bfb\u5b8c\u4e4b\u540e\uff0c\u6700\u60f3\u8bf4\u7684\u4e00\u70b9\u662f\u4ec0\u4e48\uff1f"),
            listOf("\u51c6\u5907\u770b\u4e66\u5566\uff0c\u5148\u4ece\u60f3\u8bfb\u7684\u4e00\u5c0f\u6bb5\u5f00\u59cb\u5c31\u597d\u3002", "\u8981\u53bb\u8bfb\u4e66\u4e86\uff0c\u7ed9\u81ea\u5df1\u7559\u70b9\u4e0d\u8d76\u65f6\u95f4\u7684\u7a7a\u5f53\u5427\u3002", "\u4eca\u5929\u60f3\u8bfb\u8f7b\u677e\u4e00\u70b9\u7684\uff0c\u8fd8\u662f\u60f3\u8ba4\u771f\u8bfb\u7684\u90a3\u672c\uff1f")
        ),
        Activity(
            "music", "", "\u542c(?:\u5b8c|\u4e86)?(?:\u6b4c|\u97f3\u4e50)",
            listOf("\u5728\u542c\u6b4c\u5440\uff0c\u4eca\u5929\u504f\u7231\u4ec0\u4e48\u98ce\u683c\uff1f", "\u97f3\u4e50\u5148\u542c\u7740\uff0c\u60f3\u5206\u4eab\u6b64\u523b\u7684\u6c1b\u56f4\u4e5f\u884c\u3002", "\u542c\u6b4c\u653e\u677e\u4e2d\uff0c\u662f\u5b89\u9759\u4e00\u70b9\u8fd8\u662f\u70ed\u95f9\u4e00\u70b9\u7684\uff1f"),
            listOf("\u542c\u5b8c\u5566\uff0c\u8fd9\u9996\u7ed9\u4f60\u7684\u611f\u89c9\u600e\u4e48\u6837\uff1f", "\u97f3\u4e50\u544a\u4e00\u6bb5\u843d\u4e86\uff0c\u6709\u54ea\u4e00\u6bb5\u5f88\u559c\u6b22\uff1f", "\u542c\u5b8c\u4e4b\u540e\uff0c\u662f\u60f3\u518d\u6765\u4e00\u9996\uff0c\u8fd8\u662f\u6b47\u4f1a\u513f\uff1f"),
            listOf("\u51c6\u5907\u542c\u6b4c\u4e86\uff0c\u4eca\u5929\u60f3\u627e\u4ec0\u4e48\u6837\u7684\u6c1b\u56f4\uff1f", "\u6311\u4e00\u9996\u5408\u5fc3\u60c5\u7684\u5f00\u59cb\u5427\u3002", "\u8981\u7528\u97f3\u4e50\u653e\u677e\u4e00\u4e0b\u5566\uff0c\u8f7b\u5feb\u6216\u5b89\u9759\u90fd\u968f\u4f60\u3002")
        ),
        Activity(
            "clean", "", "\u6536\u62fe(?:\u5b8c|\u597d|\u4e86)?(?:\u623f\u95f4|\u5c4b\u5b50|\u684c\u5b50|\u684c\u9762|\u4e1c\u897f)?|\u6574\u7406(?:\u5b8c|\u597d|\u4e86)?(?:\u623f\u95f4|\u5c4b\u5b50|\u684c\u5b50|\u684c\u9762|\u4e1c\u897f)|\u6253\u626b(?:\u5b8c|\u4e86)?(?:\u623f\u95f4|\u5c4b\u5b50|\u536b\u751f)?",
            listOf("\u5728\u6536\u62fe\u5440\uff0c\u4e00\u6b21\u5f04\u597d\u4e00\u5c0f\u5757\u5c31\u5f88\u4e0d\u9519\u3002", "\u6574\u7406\u4e1c\u897f\u633a\u82b1\u5de5\u592b\u7684\uff0c\u6162\u6162\u6765\u3002", "\u5148\u628a\u624b\u8fb9\u8fd9\u4e00\u5757\u7406\u987a\uff0c\u4e0d\u5fc5\u4e00\u6b21\u5168\u6536\u62fe\u5b8c\u3002"),
            listOf("\u6536\u62fe\u597d\u4e86\uff0c\u5b8c\u6210\u4e00\u4ef6\u5c0f\u4e8b\u4e5f\u5f88\u8212\u5766\u3002", "\u6574\u7406\u7ed3\u675f\u5566\uff0c\u8f9b\u82e6\u8fd9\u4e00\u9635\u4e86\u3002", "\u8fd9\u4e00\u5757\u5fd9\u5b8c\u4e86\uff0c\u53ef\u4ee5\u6b47\u53e3\u6c14\u4e86\u3002"),
            listOf("\u51c6\u5907\u6536\u62fe\u4e1c\u897f\u5566\uff0c\u53ef\u4ee5\u5148\u4ece\u6700\u5c0f\u7684\u4e00\u5757\u5f00\u59cb\u3002", "\u5148\u6311\u4e00\u4e2a\u89d2\u843d\uff0c\u4e0d\u7528\u4e00\u53e3\u6c14\u5305\u4e0b\u5168\u90e8\u3002", "\u8981\u5f00\u59cb\u6574\u7406\u4e86\uff0c\u5148\u51b3\u5b9a\u8fd9\u4e00\u56de\u53ea\u6536\u62fe\u54ea\u91cc\u5427\u3002")
        ),
        Activity(
            "game", "", "\u73a9(?:\u5b8c|\u4e86)?(?:\u6e38\u620f|\u624b\u6e38)|\u6253(?:\u5b8c|\u4e86)?\u6e38\u620f",
            listOf("\u5728\u73a9\u6e38\u620f\u5440\uff0c\u4eca\u5929\u73a9\u5f97\u5f00\u5fc3\u5417\uff1f", "\u90a3\u5148\u4eab\u53d7\u8fd9\u4e00\u5c40\uff0c\u4e0d\u7528\u6025\u7740\u56de\u6211\u3002", "\u6e38\u620f\u65f6\u95f4\uff0c\u662f\u8f7b\u677e\u73a9\u73a9\u8fd8\u662f\u8ba4\u771f\u95ef\u5173\uff1f"),
            listOf("\u6e38\u620f\u544a\u4e00\u6bb5\u843d\u5566\uff0c\u521a\u624d\u73a9\u5f97\u600e\u4e48\u6837\uff1f", "\u8fd9\u4e00\u5c40\u7ed3\u675f\u4e86\uff0c\u5fc3\u60c5\u662f\u75db\u5feb\u8fd8\u662f\u6709\u70b9\u4e0d\u7518\u5fc3\uff1f", "\u73a9\u5b8c\u4e86\uff0c\u773c\u775b\u548c\u624b\u4e5f\u53ef\u4ee5\u6b47\u4e00\u4f1a\u513f\u3002"),
            listOf("\u51c6\u5907\u73a9\u4f1a\u513f\u6e38\u620f\u5566\uff0c\u8f7b\u677e\u4e00\u70b9\u5c31\u597d\u3002", "\u8981\u5f00\u59cb\u6e38\u620f\u65f6\u95f4\u4e86\uff0c\u60f3\u73a9\u4ec0\u4e48\u7c7b\u578b\uff1f", "\u53bb\u653e\u677e\u4e00\u4e0b\u5427\uff0c\u8bb0\u5f97\u7ed9\u5176\u4ed6\u5b89\u6392\u4e5f\u7559\u70b9\u65f6\u95f4\u3002")
        ),
        Activity(
            "wash", "", "\u6d17(?:\u5b8c|\u597d|\u4e86)?\u6fa1|\u6d17\u6f31",
            listOf("\u5148\u5fd9\u6d17\u6f31\uff0c\u4e0d\u7528\u6025\u7740\u56de\u6d88\u606f\u3002", "\u7b49\u6536\u62fe\u59a5\u5f53\u4e86\u518d\u63a5\u7740\u804a\u5427\u3002", "\u4f60\u5148\u6d17\u6f31\uff0c\u804a\u5929\u53ef\u4ee5\u5f85\u4f1a\u513f\u7ee7\u7eed\u3002"),
            listOf("\u6d17\u6f31\u5b8c\u5566\uff0c\u63a5\u4e0b\u6765\u51c6\u5907\u4f11\u606f\u5417\uff1f", "\u6536\u62fe\u59a5\u5f53\u4e86\uff0c\u90a3\u5c31\u6162\u6162\u804a\u3002", "\u6d17\u6f31\u8fd9\u4e00\u9879\u5b8c\u6210\u4e86\uff0c\u53ef\u4ee5\u677e\u5feb\u4e00\u4f1a\u513f\u3002"),
            listOf("\u51c6\u5907\u6d17\u6f31\u5566\uff0c\u90a3\u5c31\u5148\u53bb\u5fd9\u5427\u3002", "\u5148\u628a\u81ea\u5df1\u6536\u62fe\u8212\u670d\uff0c\u5f85\u4f1a\u513f\u518d\u804a\u4e5f\u884c\u3002", "\u53bb\u6d17\u6f31\u5427\uff0c\u4e0d\u7528\u60e6\u8bb0\u7740\u56de\u590d\u3002")
        ),
        Activity(
            "pack", "", "\u628a(?:\u996d|\u83dc|\u996d\u83dc)\u88c5(?:\u597d|\u8fdb\u996d\u76d2|\u8fdb\u76d2\u5b50)|\u88c5(?:\u597d)?\u996d\u76d2|\u6253\u5305(?:\u597d|\u5b8c|\u4e86)?\u996d\u83dc",
            listOf("\u5728\u88c5\u996d\u83dc\u5440\uff0c\u662f\u7559\u7740\u5f85\u4f1a\u513f\u5403\u5417\uff1f", "\u539f\u6765\u5728\u5fd9\u996d\u76d2\uff0c\u5148\u628a\u624b\u5934\u7684\u4e8b\u5f04\u597d\u3002", "\u996d\u83dc\u6253\u5305\u4e2d\uff0c\u4eca\u5929\u88c5\u4e86\u4ec0\u4e48\uff1f"),
            listOf("\u996d\u83dc\u88c5\u597d\u4e86\uff0c\u4eca\u5929\u8fd9\u4e00\u9879\u5b89\u6392\u5b8c\u6210\u4e86\u3002", "\u6253\u5305\u597d\u4e86\u5440\uff0c\u662f\u5e26\u51fa\u95e8\u8fd8\u662f\u7559\u7740\u4e4b\u540e\u5403\uff1f", "\u996d\u76d2\u6536\u62fe\u59a5\u5f53\u4e86\uff0c\u8f9b\u82e6\u5566\u3002"),
            listOf("\u51c6\u5907\u6253\u5305\u996d\u83dc\u5440\uff0c\u5148\u628a\u8981\u7528\u7684\u76d2\u5b50\u62ff\u597d\u5427\u3002", "\u8981\u88c5\u996d\u76d2\u4e86\uff0c\u4eca\u5929\u6253\u7b97\u5e26\u4ec0\u4e48\uff1f", "\u5148\u628a\u996d\u83dc\u5b89\u6392\u597d\uff0c\u4e4b\u540e\u518d\u6162\u6162\u804a\u3002")
        )
    )

    /**
     * Rebuilds the topic by replaying context.messages in order. Example: a user remark about
     * homework gives a homework topic; after the assistant reply, a user message that is just a
     * subject fills in the detail; a later unrelated user message makes advance return null, and
     * the topic is cleared.
     */
    private fun recentTopic(context: VTAiLocalContext): Topic? {
        var topic: Topic? = null
        var previousReply = ""
        context.messages.forEach { message ->
            if (message.role == VTAiRole.ASSISTANT) {
                // Assistant messages only record their text. Each user message is then read
                // against the assistant message before it, which the small-talk check in advance
                // relies on.
                previousReply = message.text
                return@forEach
            }
            // Messages that VTAiCapabilities.isRequest flags are skipped entirely. The current
            // topic survives them instead of being reset.
            if (VTAiCapabilities.isRequest(message.text)) return@forEach
            // A message that neither starts nor continues a topic drops the one carried so far.
            topic = advance(topic, message.text, previousReply)?.topic
        }
        return topic
    }

    /**
     * A fresh statement takes precedence over a continuation: an eligible text that parses becomes
     * the new topic even when a different topic is active. Only when the eligibility check or
     * parsing fails does applyContinuation try the text as a follow-up, and with no topic the
     * result is null.
     */
    private fun advance(topic: Topic?, input: String, previousReply: String): Reduction? {
        if (eligible(input)) {
            // allowBare is true only when the previous assistant reply matches smallTalkPrompt, so
            // a bare activity phrase counts as an answer only after such a prompt.
            parse(normalize(input), smallTalkPrompt.containsMatchIn(previousReply))?.let { parsed ->
                val carried = topic != null &&
                    parsed.activity.id == topic.activity.id &&
                    parsed.detail.isEmpty() &&
                    topic.phase !in setOf(Phase.DONE, Phase.RECENT) &&
                    parsed.phase !in setOf(Phase.PLAN, Phase.RECENT) &&
                    !timeTopicChange.containsMatchIn(input)
                // The same activity restated without a detail keeps the stored subject or dish.
                // This does not happen when the old topic was DONE or RECENT, when the new remark
                // is PLAN or RECENT, or when the raw input contains a timeTopicChange word.
                // Example: a homework topic in NOW with a subject, followed by a homework remark
                // in NOW with no subject, keeps the subject; the same remark in PLAN gets an empty
                // detail. carried implies topic is non-null, so the assertion holds.
                return Reduction(if (carried) parsed.copy(detail = topic!!.detail) else parsed)
            }
        }
        // When parsing fails, the text is read as a follow-up to the existing topic.
        return topic?.let { applyContinuation(it, input) }
    }

    /**
     * Reads input as a follow-up to topic, trying in order: a recall question, then a correction
     * or restatement, then a bare negation of a subject or dish, then a plain follow-up through
     * reduceKnown. Recall needs only permitted, so it is tried before the eligible check, which
     * could otherwise reject question wording.
     */
    private fun applyContinuation(topic: Topic, input: String): Reduction? {
        if (!permitted(input)) return null
        val normalized = normalize(input)
        val trimmed = normalized.trimEnd(*charArrayOf()).replace("", "")
        val clean = trimmed.removePrefix("").removePrefix("")
        // Recall phrases must equal clean exactly, so any extra word leaves the message
        // unrecognised as a recall.
        val recall = when (clean) {
            "" -> if (trimmed in setOf("", "")) Recall.ANY else null
            "\u6211\u521a\u521a\u5728\u505a\u4ec0\u4e48", "\u6211\u521a\u521a\u5728\u5e72\u4ec0\u4e48", "\u6211\u521a\u624d\u5728\u505a\u4ec0\u4e48", "\u6211\u521a\u624d\u5728\u5e72\u4ec0\u4e48" -> Recall.ACTIVITY
            "", "", "\u6211\u521a\u624d\u8bf4\u7684\u662f\u54ea\u4e00\u79d1" -> Recall.SUBJECT
            "", "\u6211\u521a\u624d\u505a\u7684\u4ec0\u4e48", "\u6211\u505a\u7684\u4ec0\u4e48\u83dc", "\u6211\u505a\u4e86\u4ec0\u4e48\u83dc" -> Recall.DISH
            "", "\u8bb0\u5f97\u6211\u521a\u624d\u8bf4\u7684" -> Recall.ANY
            else -> null
        }
        if (recall != null) {
            // A subject recall about an activity other than homework or study returns null. So
            // does a dish recall about an activity outside food. When recentTopic replays such a
            // message, the null ends the topic.
            if (recall == Recall.SUBJECT && topic.activity.id !in setOf("homework", "study")) return null
            if (recall == Recall.DISH && topic.activity.id !in food) return null
            return Reduction(topic, recall = recall)
        }
        if (!eligible(input)) return null
        // "Not X but Y" and plain restatements replace the stored phase, subject or dish.
        val match = correction.matchEntire(normalized)
        val replacementText = match?.groupValues?.get(2)
            ?: restatement.matchEntire(normalized)?.groupValues?.get(1)
        if (replacementText != null) {
            // The replacement must be a follow-up that fits this activity; otherwise the whole
            // message is dropped.
            val replacement = reduceKnown(topic, replacementText) ?: return null
            match?.groupValues?.get(1)?.let { previous ->
                val before = reduceKnown(topic, previous) ?: return null
                if ((before.followup?.phase != null) != (replacement.followup?.phase != null)) return null
                if (before.followup?.phase == null && before.followup != replacement.followup) return null
            }
            // Only phase, subject and dish replacements are accepted. A taste or workload remark
            // after a correction marker returns null instead of being treated as a plain
            // follow-up.
            if (replacement.followup?.phase != null ||
                replacement.followup in setOf(Followup.SUBJECT, Followup.DISH)
            ) return replacement.copy(corrected = true)
            return null
        }

        // A bare "not X" withdraws the stored subject or dish.
        Regex("^\u4e0d\u662f($subjects|$dishes)$").matchEntire(normalized)?.let { match ->
            val replacement = reduceKnown(topic, match.groupValues[1]) ?: return null
            // Withdrawing a subject or dish other than the stored one is rejected. With no stored
            // detail, any subject or dish that fits the activity is accepted.
            if (topic.detail.isNotEmpty() && topic.detail != replacement.topic.detail) return null
            // The SUBJECT or DISH followup is kept but the detail is cleared. replyTo's corrected
            // branch recognises this case by the empty detail.
            return replacement.copy(
                topic = topic.copy(detail = ""),
                corrected = true
            )
        }
        // Anything else must be a plain follow-up recognised by continuation.
        return reduceKnown(topic, normalized)
    }

    /**
     * Classifies value with continuation and applies it to topic. It first checks that the
     * followup suits the activity, then updates the phase and the detail, and returns the copy
     * together with the followup. Returns null for a value continuation does not know or one that
     * does not fit the activity.
     */
    private fun reduceKnown(topic: Topic, value: String): Reduction? {
        val followup = continuation(value) ?: return null
        // This table has to agree with the branches in replyTo. A followup accepted here but not
        // answered there makes replyTo return null.
        val compatible = when (followup) {
            Followup.SUBJECT -> topic.activity.id in setOf("homework", "study")
            Followup.DISH -> topic.activity.id in food
            Followup.DIFFICULT -> topic.activity.id in learning
            Followup.MANY, Followup.FEW -> topic.activity.id in learning + setOf("work", "offwork")
            Followup.TASTY, Followup.UNTASTY, Followup.UNTASTED -> topic.activity.id in food
            else -> true
        }
        if (!compatible) return null
        // "Not done" about something that was only planned means it has not been started.
        val phase = when {
            // Example: after a PLAN topic, a bare negation such as undoneFollowup accepts becomes
            // NOT_STARTED, while the same text after a NOW topic becomes NOT_DONE. The optional
            // tail of undoneFollowup shares completion characters with finished, so an undone
            // remark that uses that tail stays NOT_DONE even after a plan.
            followup == Followup.NOT_DONE &&
                topic.phase in setOf(Phase.PLAN, Phase.NOT_STARTED) &&
                !finished.containsMatchIn(value) -> Phase.NOT_STARTED
            else -> followup.phase ?: topic.phase
        }
        // SUBJECT stores the whole value, because continuation returns SUBJECT only when the
        // entire value matches subjects. DISH drops any lead-in words that dishPattern allowed and
        // keeps the first dish name found.
        val detail = when (followup) {
                Followup.SUBJECT -> value
                Followup.DISH -> Regex(dishes).find(value)?.value.orEmpty()
                else -> topic.detail
            }
        return Reduction(topic.copy(phase = phase, detail = detail), followup)
    }

    /**
     * Answers a recall question from the stored topic alone. SUBJECT and DISH report the detail,
     * or say that none has been mentioned. ACTIVITY and ANY describe the activity and its phase.
     */
    private fun recallReply(topic: Topic, recall: Recall): String {
        if (recall == Recall.SUBJECT) {
            if (topic.detail.isEmpty()) return "\u8fd9\u6bb5\u804a\u5929\u8fd8\u6ca1\u63d0\u5230\u5177\u4f53\u79d1\u76ee\u3002"
            return "" + topic.detail + ""
        }
        if (recall == Recall.DISH) {
            if (topic.detail.isEmpty() || topic.detail == "") return "\u8fd9\u6bb5\u804a\u5929\u8fd8\u6ca1\u63d0\u5230\u5177\u4f53\u83dc\u540d\u3002"
            return "" + topic.detail + ""
        }
        // The label takes in the detail only for the food and learning ids listed. Every other id,
        // and any topic without a detail, uses the plain activity label.
        val label = if (topic.detail.isEmpty()) topic.activity.label else when (topic.activity.id) {
            "eat" -> "" + topic.detail
            "cook" -> "" + topic.detail
            "pack" -> "" + topic.detail
            "homework" -> "" + topic.detail + ""
            "study" -> "" + topic.detail
            else -> topic.activity.label
        }
        // This when covers every Phase and has no else. Adding a Phase therefore forces a new
        // branch here and in respond.
        val activity = when (topic.phase) {
            Phase.PLAN -> "" + label
            Phase.DONE -> label + "\uff0c\u5df2\u7ecf\u5b8c\u6210\u4e86"
            Phase.NOT_DONE -> "" + label + ""
            Phase.NOT_STARTED -> "" + label
            Phase.NOT_DOING -> "" + label
            Phase.RELUCTANT -> "" + label
            Phase.NOW, Phase.RECENT -> "" + label
            Phase.SHARE -> "" + label + "\uff0c\u8fd8\u6ca1\u8bf4\u660e\u8fdb\u5ea6"
        }
        return "\u4f60\u521a\u624d\u8bf4\u7684\u662f\uff1a" + activity + ""
    }

    /**
     * Picks a reply for the topic's phase. A detail is used only in the NOW, RECENT, SHARE, DONE
     * and PLAN phases: food activities go to foodDetail and learning ones to subject lines. The
     * negative phases ignore the detail. Otherwise NOW, DONE and PLAN use the activity's own
     * lists, and the remaining phases use generic templates built around the label.
     */
    private fun respond(topic: Topic, context: VTAiLocalContext): String {
        val activity = topic.activity
        val label = activity.label
        if (topic.detail.isNotEmpty() && topic.phase in setOf(Phase.NOW, Phase.RECENT, Phase.SHARE, Phase.DONE, Phase.PLAN)) {
            if (activity.id in food) return foodDetail(topic.detail, topic.phase, context, activity.id)
            // For learning activities with a detail, PLAN and DONE get dedicated lines. Every
            // other phase in the set gets lines asking about progress on that detail.
            if (activity.id in learning) return when (topic.phase) {
                Phase.PLAN -> context.choose("" + topic.detail + "\u5566\uff0c\u53ef\u4ee5\u5148\u6311\u4e00\u5c0f\u9879\u5f00\u59cb\u3002", "" + topic.detail + "\u8981\u7528\u7684\u4e1c\u897f\u6446\u597d\uff0c\u4e00\u6b65\u6b65\u6765\u3002", "" + topic.detail + "\u4f5c\u4e1a\u4e86\uff0c\u4e0d\u5fc5\u4e00\u4e0b\u76ef\u7740\u5168\u90e8\u3002")
                Phase.DONE -> context.choose(topic.detail + "\u4f5c\u4e1a\u5199\u5b8c\u4e86\uff0c\u8f9b\u82e6\u5566\u3002", topic.detail + "\u8fd9\u4e00\u9879\u5b8c\u6210\u4e86\uff0c\u5148\u677e\u53e3\u6c14\u5427\u3002", topic.detail + "")
                else -> context.choose(topic.detail + "\u8fd9\u90e8\u5206\u8fd8\u987a\u5229\u5417\uff1f", "" + topic.detail + "\uff0c\u73b0\u5728\u505a\u5230\u54ea\u4e00\u6bb5\u4e86\uff1f", topic.detail + "\u4e5f\u53ef\u4ee5\u5206\u6210\u5c0f\u5757\u6162\u6162\u6765\u3002")
            }
        }
        // This when is exhaustive over Phase, so the compiler requires a branch for every value.
        return when (topic.phase) {
            // The spread turns the activity's reply list into the vararg context.choose takes. The
            // same holds for done and now below.
            Phase.PLAN -> context.choose(*activity.plan.toTypedArray())
            Phase.DONE -> context.choose(*activity.done.toTypedArray())
            Phase.NOT_DONE -> context.choose("" + label + "\u8fd8\u6ca1\u7ed3\u675f\u5440\uff0c\u4e0d\u6025\u7740\u56de\u6211\uff0c\u5148\u6309\u4f60\u7684\u8282\u594f\u6765\u3002", "\u90a3\u8fd9\u4e00\u9879\u8fd8\u5728\u7ee7\u7eed\uff0c\u5148\u987e\u597d\u624b\u5934\u7684\u4e8b\u3002", "\u8fd8\u6ca1\u5f04\u5b8c\u4e5f\u6ca1\u5173\u7cfb\uff0c\u53ef\u4ee5\u5148\u628a\u4e0b\u4e00\u5c0f\u6b65\u505a\u597d\u3002")
            Phase.NOT_STARTED -> context.choose("" + label + "\u5440\uff0c\u5148\u6309\u4f60\u7684\u5b89\u6392\u6765\u3002", "" + label + "\u8fd8\u6ca1\u5f00\u59cb\uff0c\u662f\u5728\u7b49\u5408\u9002\u7684\u65f6\u95f4\u5417\uff1f", "\u8fd8\u6ca1\u52a8\u624b\u5462\u3002\u60f3\u5f00\u59cb\u7684\u8bdd\uff0c\u5148\u51c6\u5907\u773c\u524d\u9700\u8981\u7684\u4e1c\u897f\u5c31\u884c\u3002")
            Phase.NOT_DOING -> context.choose("\u660e\u767d\uff0c\u4f60\u5e76\u6ca1\u6709\u5728" + label + "\u3002\u90a3\u4f60\u5b9e\u9645\u5728\u5fd9\u4ec0\u4e48\uff1f", "" + label + "\uff0c\u6536\u5230\uff0c\u4e0d\u5f80\u90a3\u8fb9\u731c\u4e86\u3002", "" + label + "\u5f53\u4f5c\u4f60\u6b63\u5728\u505a\u7684\u4e8b\u3002")
            Phase.RELUCTANT -> context.choose("" + label + "\u554a\uff0c\u662f\u7d2f\u4e86\uff0c\u8fd8\u662f\u5bf9\u8fd9\u4ef6\u4e8b\u6ca1\u5174\u81f4\uff1f", "\u4e0d\u592a\u60f3\u5f00\u59cb\u4e5f\u53ef\u4ee5\u5148\u8bf4\u8bf4\u539f\u56e0\uff0c\u4e0d\u6025\u7740\u903c\u81ea\u5df1\u56de\u7b54\u3002", "\u5148\u4e0d\u6025\u7740\u4e0b\u7ed3\u8bba\uff0c\u4f60\u662f\u60f3\u6362\u4e2a\u5b89\u6392\uff0c\u8fd8\u662f\u5148\u6b47\u4e00\u4e0b\uff1f")
            Phase.NOW -> context.choose(*activity.now.toTypedArray())
            // topic.past, the time word taken from the prefix, opens each RECENT line. cook and
            // homework have their own wording; every other activity combines past with the label.
            Phase.RECENT -> when (activity.id) {
                "cook" -> context.choose(topic.past + "\u5728\u505a\u996d\u5440\uff0c\u505a\u7684\u4ec0\u4e48\u83dc\uff1f", "" + topic.past + "\u5728\u53a8\u623f\u5fd9\uff0c\u505a\u5f97\u8fd8\u987a\u5229\u5417\uff1f", topic.past + "\u5fd9\u7740\u505a\u996d\u5462\uff0c\u4eca\u5929\u7684\u83dc\u5355\u662f\u4ec0\u4e48\uff1f")
                "homework" -> context.choose(topic.past + "\u5728\u5199\u4f5c\u4e1a\u5440\uff0c\u662f\u54ea\u4e00\u79d1\uff1f", topic.past + "\u5fd9\u4f5c\u4e1a\u5462\uff0c\u5199\u5f97\u8fd8\u987a\u5229\u5417\uff1f", "" + topic.past + "\u5728\u5199\u4f5c\u4e1a\uff0c\u73b0\u5728\u8fd8\u5728\u5fd9\u5417\uff1f")
                else -> context.choose(topic.past + "" + label + "\u5440\uff0c\u8fc7\u7a0b\u8fd8\u987a\u5229\u5417\uff1f", "" + topic.past + "" + label + "\uff0c\u6709\u4ec0\u4e48\u60f3\u804a\u7684\u5c0f\u63d2\u66f2\u5417\uff1f", topic.past + "" + label + "\u5462\uff0c\u73b0\u5728\u8fd8\u5728\u5fd9\uff0c\u8fd8\u662f\u6b47\u4f1a\u513f\uff1f")
            }
            Phase.SHARE -> context.choose("" + label + "\u5566\uff0c\u662f\u6b63\u5728\u5fd9\uff0c\u8fd8\u662f\u6253\u7b97\u5f00\u59cb\uff1f", label + "\u8fd9\u4ef6\u4e8b\uff0c\u4eca\u5929\u8fdb\u884c\u5f97\u600e\u4e48\u6837\uff1f", "" + label + "\uff0c\u8bf4\u8bf4\u4f60\u73b0\u5728\u7684\u8fdb\u5c55\u5427\u3002")
        }
    }

    /**
     * Maps a whole normalized value to a followup kind. The set tests are exact, and the regex
     * tests use matches, so the entire value must fit. Branches are tried in order and the first
     * hit wins. A value that fits doneFollowup is DONE even if a later test would also match, and
     * a whole subject is classed before any dish test.
     */
    private fun continuation(value: String): Followup? = when {
        doneFollowup.matches(value) -> Followup.DONE
        value in setOf("", "", "", "") -> Followup.NOT_STARTED
        undoneFollowup.matches(value) -> Followup.NOT_DONE
        value in setOf("", "", "", "", "", "") -> Followup.NOW
        value in setOf("", "", "", "", "", "") -> Followup.SMOOTH
        value in setOf("", "", "", "", "") -> Followup.ROUGH
        value in setOf("", "", "", "", "", "") -> Followup.MANY
        value in setOf("", "", "", "") -> Followup.FEW
        Regex(subjects).matches(value) -> Followup.SUBJECT
        value in difficulty -> Followup.DIFFICULT
        value in untasty -> Followup.UNTASTY
        value in tasty -> Followup.TASTY
        value in setOf("", "", "") -> Followup.UNTASTED
        dishPattern.matches(value) -> Followup.DISH
        else -> null
    }

    /**
     * Replies that mention a dish or food detail. activityId defaults to cook; respond and replyTo
     * both pass the topic's own id. pack gets its own lines. Otherwise the wording depends on the
     * phase: PLAN or NOT_STARTED, DONE, RECENT, and a default for the rest.
     */
    private fun foodDetail(detail: String, phase: Phase, context: VTAiLocalContext, activityId: String = "cook"): String = when {
        activityId == "" && phase in setOf(Phase.PLAN, Phase.NOT_STARTED) -> context.choose("" + detail + "\u5440\uff0c\u5e0c\u671b\u5408\u4f60\u7684\u53e3\u5473\u3002", "" + detail + "\uff0c\u5df2\u7ecf\u5b89\u6392\u597d\u4e86\u5417\uff1f", detail + "\u4e5f\u4e0d\u9519\uff0c\u5148\u628a\u8fd9\u987f\u5b89\u6392\u597d\u3002")
        activityId == "" -> context.choose(detail + "\u5440\uff0c\u5408\u4f60\u7684\u53e3\u5473\u5417\uff1f", "" + detail + "\uff0c\u5473\u9053\u600e\u4e48\u6837\uff1f", "" + detail + "\uff0c\u611f\u89c9\u5982\u4f55\uff1f")
        activityId == "pack" -> context.choose("\u996d\u76d2\u91cc\u88c5\u7684\u662f" + detail + "\u5440\uff0c\u662f\u7559\u7740\u4e4b\u540e\u5403\u5417\uff1f", "\u539f\u6765\u6253\u5305\u7684\u662f" + detail + "\uff0c\u5148\u628a\u624b\u8fb9\u7684\u4e8b\u5f04\u597d\u3002", "" + detail + "\uff0c\u5b89\u6392\u597d\u5c31\u884c\u3002")
        detail == "" -> context.choose("\u662f\u54ea\u9053\u83dc\u5440\uff1f", "\u60f3\u542c\u542c\u4f60\u7684\u83dc\u5355\uff0c\u505a\u7684\u4ec0\u4e48\u83dc\uff1f", "\u4e00\u9053\u83dc\u4e5f\u53ef\u4ee5\u5f88\u7528\u5fc3\uff0c\u5177\u4f53\u662f\u54ea\u9053\uff1f")
        phase in setOf(Phase.PLAN, Phase.NOT_STARTED) ->
            context.choose("" + detail + "\u5440\uff0c\u98df\u6750\u90fd\u51c6\u5907\u597d\u4e86\u5417\uff1f", "\u8fd9\u6b21\u7684\u83dc\u5355\u662f" + detail + "\uff0c\u662f\u5e38\u505a\u7684\u8fd8\u662f\u60f3\u8bd5\u8bd5\uff1f", detail + "\u5b89\u6392\u4e0a\u4e86\uff0c\u5148\u6309\u4f60\u7684\u8282\u594f\u51c6\u5907\u5427\u3002")
        phase == Phase.DONE -> context.choose(detail + "\u505a\u597d\u4e86\u5440\uff0c\u5c1d\u8fc7\u5473\u9053\u4e86\u5417\uff1f", "" + detail + "\uff0c\u8fd8\u6ee1\u610f\u5417\uff1f", detail + "\u8fd9\u4e00\u9879\u5b8c\u6210\u4e86\uff0c\u8f9b\u82e6\u638c\u52fa\u7684\u5566\u3002")
        phase == Phase.RECENT -> context.choose("" + detail + "\u5440\uff0c\u8fc7\u7a0b\u8fd8\u987a\u5229\u5417\uff1f", "" + detail + "\uff0c\u662f\u5e38\u505a\u7684\u8fd8\u662f\u8bd5\u7740\u505a\uff1f", "" + detail + "\uff0c\u8fd9\u6b21\u505a\u5f97\u600e\u4e48\u6837\uff1f")
        else -> context.choose(detail + "\u5440\uff0c\u505a\u5f97\u8fd8\u987a\u5229\u5417\uff1f", "" + detail + "\uff0c\u662f\u5e38\u505a\u7684\u8fd8\u662f\u8bd5\u7740\u505a\uff1f", "" + detail + "\uff0c\u4f60\u5148\u987e\u597d\u9505\u91cc\u7684\u4e1c\u897f\uff0c\u4e0d\u6025\u7740\u56de\u6211\u3002")
    }

    /**
     * A raw alternation of dish names, spliced into cook's verbs, dishPattern, parse and the
     * bare-negation regex. At each position find tries the alternatives left to right, so a longer
     * name listed before a shorter one that begins it is preferred. It must contain no capturing
     * group, since inside cook's pattern one would shift the group numbers that parse reads.
     */
    private const val dishes = "\u756a\u8304\u7092\u86cb|\u897f\u7ea2\u67ff\u7092\u9e21\u86cb|\u897f\u7ea2\u67ff\u7092\u86cb|\u86cb\u7092\u996d|\u7092\u996d|\u7092\u9762|\u9762\u6761|\u6ce1\u9762|\u7c73\u996d|\u9762|\u7ca5|\u9e21\u86cb\u7fb9|\u9752\u83dc|\u571f\u8c46\u4e1d|\u7ea2\u70e7\u8089|\u997a\u5b50|\u6c64|\u4e00\u9053\u83dc"
    /**
     * Subject names. They are spliced into homework's verbs, searched anywhere in the text by
     * parse, matched against the whole value by continuation, and used in the bare-negation regex.
     */
    private const val subjects = "\u6570\u5b66|\u8bed\u6587|\u82f1\u8bed|\u7269\u7406|\u5316\u5b66|\u751f\u7269|\u5386\u53f2|\u5730\u7406|\u653f\u6cbb"
    /**
     * Up to nine of these words may come before the verb phrase. They are captured as group 1 of
     * every Activity pattern, and parse classifies the phase and subject count from that capture.
     */
    private const val prefix = "(?:(?:\u6211\u81ea\u5df1|\u6211\u4eec|\u6211|\u521a\u521a|\u521a\u624d|\u521a|\u4eca\u5929|\u4eca\u665a|\u6628\u5929|\u6628\u665a|\u6700\u8fd1|\u73b0\u5728|\u8fd9\u4f1a\u513f|\u8fd9\u4f1a|\u76ee\u524d|\u660e\u5929|\u5f85\u4f1a\u513f|\u7b49\u4f1a\u513f|\u4e00\u4f1a\u513f|\u9a6c\u4e0a|\u6b63\u5728|\u8fd8\u5728|\u4e00\u76f4\u5728|\u6b63|\u5728|\u5df2\u7ecf|\u8fd8\u6ca1\u6709|\u8fd8\u6ca1|\u6ca1\u6709|\u6ca1\u5728|\u6ca1|\u4e0d\u662f\u5728|\u4e0d\u5728|\u4e0d\u662f|\u4e0d\u60f3|\u4e0d\u6253\u7b97|\u4e0d\u51c6\u5907|\u4e0d\u518d|\u4e0d|\u51c6\u5907\u53bb|\u51c6\u5907|\u6253\u7b97\u53bb|\u6253\u7b97|\u8ba1\u5212\u53bb|\u8ba1\u5212|\u60f3\u8981|\u60f3|\u8981\u53bb|\u8981|\u53bb|\u8fd8|\u53c8|\u4e5f|\u5148|\u624b\u6301\u9505\u94f2|\u62ff\u7740\u9505\u94f2|\u62ff\u7740\u52fa\u5b50|\u5728\u53a8\u623f)){0,9}"
    /**
     * Up to four trailing words after the verb phrase, captured as group 2. parse reads this
     * capture for its RECENT and NOW checks.
     */
    private const val ending = "(?:(?:\u4e00\u4f1a\u513f|\u4e00\u4f1a|\u4e00\u4e0b|\u4e00\u70b9\u513f|\u4e00\u70b9|\u534a\u4e2a\u5c0f\u65f6|\u4e00\u4e2a\u5c0f\u65f6|\u534a\u5c0f\u65f6|\u53bb\u4e86|\u6765\u7740|\u5b8c\u4e86|\u597d\u4e86|\u7ed3\u675f\u4e86|\u4e86|\u5462|\u554a|\u5440|\u54e6|\u5566|\u7740|\u4e2d)){0,4}"

    /**
     * The phrase sets for DIFFICULT, TASTY and UNTASTY. continuation tests membership against the
     * whole normalized value, so a phrase counts only when it is the entire message.
     */
    private val difficulty = setOf("", "", "", "", "", "", "", "", "", "", "")
    private val tasty = setOf("", "", "", "", "", "", "")
    private val untasty = setOf("", "", "", "", "", "", "", "")
    /**
     * Ids of the activities that can carry a dish. This set gates DISH and the taste follow-ups in
     * reduceKnown, and sends detailed replies to foodDetail in respond.
     */
    private val food = setOf("cook", "", "pack")
    /**
     * These ids gate DIFFICULT. Together with work and offwork they also gate MANY and FEW, and
     * they choose the subject-style lines in respond.
     */
    private val learning = setOf("homework", "study", "code")
    /**
     * Optional leading words, then a completion word. continuation uses matches, so the whole
     * value must have this shape.
     */
    private val doneFollowup = Regex("(?:\u6211)?(?:\u5df2\u7ecf|\u521a\u521a|\u521a)?(?:\u505a|\u5199|\u5f04|\u770b|\u8bfb|\u5403|\u6536\u62fe|\u5b66|\u5fd9)?(?:\u5b8c\u4e86?|\u597d\u4e86?|\u5b8c\u6210\u4e86?|\u7ed3\u675f\u4e86?)")
    /**
     * A negation followed by an optional tail of verb, completion and particle. Because the whole
     * tail is optional, the negation alone also matches.
     */
    private val undoneFollowup = Regex("(?:\u6211)?(?:\u8fd8\u6ca1\u6709|\u8fd8\u6ca1|\u6ca1\u6709|\u6ca1)(?:(?:\u505a|\u5199|\u5f04|\u770b|\u8bfb|\u5403|\u5b66)?(?:\u5b8c|\u597d)(?:\u5462|\u554a|\u4e86)?)?")
    /**
     * An optional lead-in followed by one dish name. continuation requires a full match, while
     * reduceKnown keeps only the dish part as the detail.
     */
    private val dishPattern = Regex("(?:\u6211\u505a\u7684\u662f|\u505a\u7684\u662f|\u6211\u505a\u4e86|\u505a\u4e86|\u7092\u4e86|\u716e\u4e86|\u662f)?(?:$dishes)")
    /**
     * Tested against the lowercased text in permitted.
     */
    private val projectRequest = Regex("")
    // Double negations are too ambiguous to read as a status remark.
    private val doubleNegation = Regex("(?:\u4e0d\u662f|\u6ca1\u6709|\u5e76\u975e|\u5e76\u4e0d\u662f)(?:\u4e0d|\u6ca1)|(?:\u4e0d|\u6ca1)(?:\u662f)?\u4e0d\u60f3")
    /**
     * An occurrence anywhere in the text makes eligible fail. Recall questions bypass this,
     * because applyContinuation checks them before eligible.
     */
    private val inquiry = Regex("\u600e\u4e48|\u5982\u4f55|\u4e3a\u4ec0\u4e48|\u80fd\u4e0d\u80fd|\u53ef\u4e0d\u53ef\u4ee5|\u662f\u4ec0\u4e48|\u4ec0\u4e48\u610f\u601d|\u600e\u4e48\u529e|\u662f\u5426|\u5e2e\u6211|\u6559\u6211|\u8bf7\u95ee")
    // "Not X, but Y": group 1 is the withdrawn part, group 2 the replacement.
    private val correction = Regex(
        "^(?:\u6211\u8bf4\u7684)?" +
            "(?:\u4e0d\u662f\u8bf4|\u4e0d\u662f)(.+?)" +
            "(?:\u800c\u662f|\u662f)(.+)$"
    )
    // "What I meant is Y": group 1 is the replacement.
    private val restatement = Regex(
        "^(?:\u6211\u8bf4\u7684\u662f|\u8bf4\u7684\u662f|\u5176\u5b9e\u662f|\u6362\u6210|\u6539\u6210)(.+)$"
    )
    /**
     * Tested only on the prefix capture in parse, and only after the reluctant and negated
     * branches have failed.
     */
    private val future = Regex("\u660e\u5929|\u5f85\u4f1a\u513f|\u7b49\u4f1a\u513f|\u4e00\u4f1a\u513f|\u9a6c\u4e0a|\u51c6\u5907|\u6253\u7b97|\u8ba1\u5212|\u60f3\u8981|\u60f3|\u8981\u53bb|\u8981")
    /**
     * An occurrence anywhere counts. parse searches the whole text with it, and reduceKnown
     * searches the value, when deciding between NOT_DONE and NOT_STARTED.
     */
    private val finished = Regex("\u5b8c|\u597d|\u7ed3\u675f|\u4e0b\u73ed|\u7761\u9192")
    /**
     * Tested on the raw, unnormalized input in advance. A match stops the stored detail from
     * carrying over to a restated activity.
     */
    private val timeTopicChange = Regex(
        "\u53c8|\u518d|\u91cd\u65b0|\u4eca\u5929|\u4eca\u665a|\u660e\u5929|\u6628\u5929|" +
            "\u6628\u665a|\u4e0b\u6b21|\u8fd9\u6b21|\u4e00\u4f1a|\u5f85\u4f1a|" +
            "\u7b49\u4f1a"
    )
    /**
     * Searched in the previous assistant reply. A hit lets parse accept a message that is only a
     * bare activity phrase.
     */
    private val smallTalkPrompt = Regex("(?:\u521a\u624d|\u521a\u521a|\u6700\u8fd1|\u4eca\u5929|\u521a)(?:\u90fd)?(?:\u5728)?(?:\u5fd9|\u505a)(?:\u4ec0\u4e48|\u5565)|\u5728\u5fd9\u4ec0\u4e48|\u5728\u505a\u4ec0\u4e48")
}
