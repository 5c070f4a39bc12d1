package com.galtavio.packtrack.ui.screens

// Enum to represent job filter modes
enum class JobFilter { All, WithJob, WithoutJob }
