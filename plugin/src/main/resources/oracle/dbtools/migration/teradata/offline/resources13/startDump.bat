@echo off
rem Exports the Teradata dictionary into this folder for the offline capture.
rem Usage: startDump.bat tdpid user password
if "%3"=="" (
  echo Usage: startDump.bat tdpid user password
  exit /b 1
)
cd /d "%~dp0"
(echo .LOGON %1/%2,%3 & type extract.bteq) | bteq
