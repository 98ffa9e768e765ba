package app.dream

/**
 * The Kotlin callers' copy of a generation job: failureReason is its error, trace its progress
 * label and time its finish time; every other field is kept.
 */
fun GenerationJob.copy(
    status: JobStatus = this.status,
    failureReason: String = error,
    stage: String = this.stage,
    progressPercent: Int = this.progressPercent,
    trace: String = progressLabel,
    time: Long = finishedAtMillis,
): GenerationJob = GenerationJob.copyWith(this, status, trace, stage, progressPercent, failureReason, time, 0)
